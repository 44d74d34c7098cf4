/*
 * Holds file references and writes them out as child elements of a given XML node.
 */
package com.valtevex.QNservices;

import com.valtevex.XMLBasics.RsltXMLNode;

public class QNRef2FileLst extends QNRef2DocLst {
	
	static final long serialVersionUID = 61940012L;


	public QNRef2FileLst(String p_XType){
		super(p_XType);
	}


	public QNRef2File getRef2File(int p_index){
		QNRef2File obj = (QNRef2File)getItem(p_index);
		return obj;
	}
	
	/**
	 * Appends one m_XType child per entry, carrying its UID, blob UID, content type, date-time and
	 * list position as Idx. File name and title are added through addAttrAsHTML; for example, two
	 * entries give Idx 0 and 1.
	 */
	public void appNodes(RsltXMLNode p_Node){
		int x = size();
		for(int i=0; i< x; i++){
			QNRef2File rFile = getRef2File(i);
			RsltXMLNode aNode = p_Node.appNode(m_XType);
			aNode.addUID(rFile.getUID());
			aNode.addAttribute("BlobUID", rFile.getRefUID());
			aNode.addAttribute("ContentType", rFile.getCType());
			aNode.addAttribute("DateTime", rFile.getDT() );
			aNode.addAttribute("Idx", String.valueOf(i));
			aNode.addAttrAsHTML("FileName", rFile.getFName());
			aNode.addAttrAsHTML("Title", rFile.getTitle());
		}
		
	}

}

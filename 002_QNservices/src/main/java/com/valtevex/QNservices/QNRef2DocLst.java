/*
 * List of document references; m_XType, fixed at construction, is the element tag that subclasses
 * such as QNRef2FileLst write.
 */
package com.valtevex.QNservices;

public class QNRef2DocLst extends QNBaseContLst {
	
	static final long serialVersionUID = 61940009L;
	
	protected String m_XType;
	
	public QNRef2DocLst(String p_XType){
		super();
		m_XType = p_XType;
	}

	public QNRef2Doc getDoc(int p_index){
		QNRef2Doc obj = (QNRef2Doc)getItem(p_index);
		return obj;
	}

}

package com.valtevex.XMLDB;

import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;

/**
 * A subtree read from the XMLDB: the top element of a document of its own.
 */
public class XMLDBNode extends RsltXMLNode {
	/** The document holding the subtree. */
	public RsltXMLDoc m_RxDoc;

	/** Empty node (nothing found). */
	public XMLDBNode() {
		super();
	}

	/**
	 * Wraps the top element of p_RxDoc and keeps that document in m_RxDoc.
	 */
	public XMLDBNode(RsltXMLDoc p_RxDoc) {
		super(p_RxDoc.m_xDoc.getDocumentElement());
		m_RxDoc=p_RxDoc;
	}
}

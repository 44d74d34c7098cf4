package com.valtevex.XMLBasics;

import com.valtevex.Basics.RsltLst;

/**
 * List of XML nodes with the result protocol.
 */
public class RsltXMLNodeLst extends RsltLst<RsltXMLNode> {
	static final long serialVersionUID = 1L;

	public RsltXMLNode getNode(int p_Idx) {
		// A plain get, so an index out of range throws IndexOutOfBoundsException.
		return get(p_Idx);
	}
}

/*
 * Pairs an integer index with an XML node; both are fixed at construction and read back through
 * getters.
 */
package com.valtevex.QNservices;

import com.valtevex.XMLBasics.RsltXMLNode;

public class QNIdexdNode  {
	
	int m_ix;
	RsltXMLNode m_Node;
	
	public QNIdexdNode(int p_Ix, RsltXMLNode p_Node) {
		m_ix = p_Ix; 
		m_Node = p_Node;
	}

	public int getIdx(){
		return m_ix;
	}

	public RsltXMLNode getNode(){
		return m_Node;
	}
}

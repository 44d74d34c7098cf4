package com.valtevex.XMLBasics;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML document (org.w3c.dom) with the result protocol.
 */
public class RsltXMLDoc extends Rslt {
	/** The DOM document. */
	public Document m_xDoc;
	/** Name of the DTD the document follows. */
	protected String m_DTD;

	/**
	 * New document with a top element.
	 * @param p_NSURI namespace of the top element ("" for none).
	 * @param p_TopTag
	 */
	public RsltXMLDoc(String p_NSURI, String p_TopTag) {
		this(p_NSURI, p_TopTag, "", null);
	}

	/**
	 * New document with a top element, following a DTD.
	 * @param p_NSURI namespace of the top element ("" for none).
	 * @param p_TopTag
	 * @param p_DTD system name of the DTD.
	 * @param p_PubID public id of the DTD (may be null).
	 */
	public RsltXMLDoc(String p_NSURI, String p_TopTag, String p_DTD, String p_PubID) {
		super();
		try {
			m_xDoc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// p_NSURI must not be null. An empty one gives an element without a namespace; any
			// other gives a namespace-aware element.
			m_xDoc.appendChild(p_NSURI.length()>0?m_xDoc.createElementNS(p_NSURI, p_TopTag):m_xDoc.createElement(p_TopTag));
			// The DTD name is only kept in m_DTD; no doctype node is added to the document here.
			m_DTD=p_DTD;
			setOK();
		} catch (Exception excp) {
			setRsltByExcp(excp);
		}
	}

	/** Wrap a DOM document. */
	public RsltXMLDoc(Document p_Doc) {
		super(true);
		m_xDoc=p_Doc;
	}

	/**
	 * Value of the node an XPath selects, e.g. "ShpDoc/@ShipRel".
	 * @return the value; status 5 if nothing is selected.
	 */
	public RsltString getNodeVal(String p_XPath) {
		RsltString res=new RsltString();
		try {
			// With NODE the first selected node in document order is used. getTextContent of an
			// element joins the text of all its descendants.
			Node node=(Node) XPathFactory.newInstance().newXPath().evaluate(p_XPath, m_xDoc, XPathConstants.NODE);
			if (node==null)
				res.setRsltStat(RsltStatVal.NOT_FOUND);
			else
				res.setString(node.getTextContent());
		} catch (Exception excp) {
			res.setRsltByExcp(excp);
		}
		return res;
	}

	/** @return the top element. */
	public RsltXMLNode getTopNode() {
		RsltXMLNode node=new RsltXMLNode(m_xDoc.getDocumentElement());
		// The top node carries this document's status.
		node.setRsltStat(this);
		return node;
	}

	/**
	 * Transform the document with an XSLT script.
	 * @param p_XSL the script.
	 * @param p_Out where the result goes.
	 */
	public Rslt transform(StreamSource p_XSL, StreamResult p_Out) {
		Rslt res=new Rslt(true);
		try {
			// A new transformer is built per call, so the script is compiled again each time.
			Transformer trf=TransformerFactory.newInstance().newTransformer(p_XSL);
			trf.transform(new DOMSource(m_xDoc), p_Out);
		} catch (Exception excp) {
			res.setRsltByExcp(excp);
		}
		return res;
	}
}

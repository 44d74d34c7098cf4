package com.valtevex.XMLBasics;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML element (org.w3c.dom) with the result protocol.
 */
public class RsltXMLNode extends Rslt {
	/** The element; null for an empty node. */
	public Element m_Elem;

	/** Empty node, holding nothing (status 5). */
	public RsltXMLNode() {
		// m_Elem stays null. The methods that use m_Elem without a null check need a node that
		// holds an element.
		super();
	}

	/** New element p_Tag, the top of a document of its own. */
	public RsltXMLNode(String p_Tag) {
		super();
		RsltXMLDoc doc=new RsltXMLDoc("", p_Tag);
		// The node takes the document's status, and m_Elem is set only when the document was
		// built.
		setRsltStat(doc);
		if (doc.isOK())
			m_Elem=doc.m_xDoc.getDocumentElement();
	}

	/** Wrap an element. */
	public RsltXMLNode(Element p_Elem) {
		super(true);
		m_Elem=p_Elem;
	}

	/** Add an attribute whose value is HTML-encoded first. */
	public void addAttrAsHTML(String p_Name, String p_Val) {
		addAttribute(p_Name, SFormatter.encodeHTML(p_Val));
	}

	public void addAttribute(String p_Name, String p_Val) {
		m_Elem.setAttribute(p_Name, p_Val);
	}

	public void addComment(String p_Txt) {
		m_Elem.appendChild(m_Elem.getOwnerDocument().createComment(p_Txt));
	}

	public void addUID(String p_UID) {
		m_Elem.setAttribute("UID", p_UID);
	}

	/**
	 * Append a copy of another node (with its subtree).
	 * @return the appended copy.
	 */
	public RsltXMLNode appNode(RsltXMLNode p_Node) {
		RsltXMLNode res=new RsltXMLNode();
		// If p_Node is not OK, this node takes its status and an empty node is returned.
		if (checkRslt(p_Node)) {
			// importNode makes a deep copy owned by this document, so nodes of another document
			// can be appended; p_Node itself stays unchanged.
			Node copy=m_Elem.getOwnerDocument().importNode(p_Node.m_Elem, true);
			m_Elem.appendChild(copy);
			res=new RsltXMLNode((Element) copy);
		}
		return res;
	}

	/** Append a new child element. */
	public RsltXMLNode appNode(String p_Tag) {
		Element elem=m_Elem.getOwnerDocument().createElement(p_Tag);
		m_Elem.appendChild(elem);
		return new RsltXMLNode(elem);
	}

	/** Append text. */
	public void appTxt(String p_Txt) {
		m_Elem.appendChild(m_Elem.getOwnerDocument().createTextNode(p_Txt));
	}

	/** Append a new child element holding a text. */
	public RsltXMLNode appTxtNode(String p_Tag, String p_Txt) {
		RsltXMLNode node=appNode(p_Tag);
		node.appTxt(p_Txt);
		return node;
	}

	/** @return the attribute's value; status 5 if there is none. */
	public RsltString getAttrVal(String p_Name) {
		RsltString res=new RsltString();
		if (m_Elem==null || !m_Elem.hasAttribute(p_Name))
			res.setRsltStat(RsltStatVal.NOT_FOUND);
		else
			res.setString(m_Elem.getAttribute(p_Name));
		return res;
	}

	/** @return the child elements p_Tag; status 5 if there is none. */
	public RsltXMLNodeLst getSubNodes(String p_Tag) {
		RsltXMLNodeLst lst=new RsltXMLNodeLst();
		if (m_Elem!=null) {
			// Only direct children count, not deeper descendants. The node name must match
			// exactly, including any prefix.
			for (Node n=m_Elem.getFirstChild(); n!=null; n=n.getNextSibling()) {
				if (n.getNodeType()==Node.ELEMENT_NODE && n.getNodeName().equals(p_Tag))
					lst.add(new RsltXMLNode((Element) n));
			}
		}
		lst.setRsltStat(lst.isEmpty()?RsltStatVal.NOT_FOUND:RsltStatVal.OK);
		return lst;
	}

	/** @return the text of the first child element p_Tag; status 5 if there is none. */
	public RsltString getSubNodeVal(String p_Tag) {
		RsltXMLNodeLst lst=getSubNodes(p_Tag);
		if (lst.isEmpty()) {
			RsltString res=new RsltString();
			res.setRsltStat(RsltStatVal.NOT_FOUND);
			return res;
		}
		// getText returns the element's full text content, including the text of its descendants.
		return lst.getNode(0).getText();
	}

	/** @return the text of the element. */
	public RsltString getText() {
		RsltString res=new RsltString();
		if (m_Elem==null)
			res.setRsltStat(RsltStatVal.NOT_FOUND);
		else
			res.setString(m_Elem.getTextContent());
		return res;
	}

	/** Replace the text of the element (child elements stay). */
	public void setText(String p_Txt) {
		for (Node n=m_Elem.getFirstChild(); n!=null; ) {
			// The next sibling is read before removing, because a removed node no longer links to
			// its siblings.
			Node next=n.getNextSibling();
			if (n.getNodeType()==Node.TEXT_NODE)
				m_Elem.removeChild(n);
			n=next;
		}
		// The new text goes in front of the remaining children; with no child left,
		// insertBefore(null) appends. For <a>x<b/>y</a>, setText("z") gives <a>z<b/></a>. CDATA
		// sections are not removed.
		m_Elem.insertBefore(m_Elem.getOwnerDocument().createTextNode(p_Txt), m_Elem.getFirstChild());
	}
}

package com.valtevex.XMLDB;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;
import com.valtevex.Basics.SetList;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.DBacc.SQLRslt;
import com.valtevex.UIDserv.UIDclient;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML documents stored in the database: table Node holds one row per element
 * (UID, UIDpNode = parent's UID, UIDDoc = the document's top UID, Name, Txt = its text, Seq = order),
 * table Attrib one row per attribute (UIDpNode, Name, Value).
 * A subtree read back carries each element's UID as attribute "UID".
 * Each changing call is committed when it succeeds and rolled back when it fails.
 */
public class XMLDB extends Rslt {
	/** The database. */
	public DBacc2 m_DB;
	/** Source of new UIDs. */
	private UIDclient m_UIDClient;

	/**
	 * @param p_DB
	 * @param p_UIDsrvHost host of the UID server.
	 */
	public XMLDB(DBacc2 p_DB, String p_UIDsrvHost) {
		super();
		m_DB=p_DB;
		m_UIDClient=new UIDclient(p_UIDsrvHost);
		// XMLDB takes the connection's status, so a failed connect leaves it not OK.
		setRsltStat(p_DB);
	}

	/**
	 * Append a subtree below a stored element.
	 * @param p_ParentUID
	 * @param p_Node top of the subtree.
	 * @param p_KeepUIDs true: an element's attribute UID is kept as its UID; false: all get new UIDs.
	 * @return the UID of the appended top element.
	 */
	public RsltString appSubTree(String p_ParentUID, RsltXMLNode p_Node, boolean p_KeepUIDs) {
		RsltString res=new RsltString(true);
		if (res.checkRslt(p_Node)) {
			// The subtree joins the parent's document. An unknown parent gives status 5, and
			// nothing is stored.
			RsltString docUID=getCol("UIDDoc", p_ParentUID);
			if (res.checkRslt(docUID))
				res=storeElem(p_Node.m_Elem, p_ParentUID, docUID.getString(), p_KeepUIDs);
		}
		// If any element of the subtree failed, the rollback also removes the rows already
		// inserted.
		return commit(res, "appSubTree", p_ParentUID);
	}

	/** @return OK if the element is stored, status 5 if not. */
	public Rslt chkDoc(String p_UID) {
		Rslt res=new Rslt(true);
		res.checkRslt(getCol("UID", p_UID));
		return res;
	}

	/** Delete an element with its subtree. */
	public Rslt deleteNode(String p_UID) {
		Rslt res=new Rslt(true);
		if (res.checkRslt(chkDoc(p_UID)))
			res.checkRslt(deleteUIDs(getSubTreeUIDs(p_UID)));
		return commit(res, "deleteNode", p_UID);
	}

	/**
	 * Delete the child elements p_Tag of an element, with their subtrees.
	 * @param p_bTolerant true: no such child is OK.
	 */
	public Rslt deleteSubTree(String p_UID, String p_Tag, boolean p_bTolerant) {
		Rslt res=new Rslt(true);
		SetList lst=getUIDLstByParent(p_Tag, p_UID);
		// With p_bTolerant, having no such child passes and the loop runs zero times.
		if (res.checkRslt(lst, p_bTolerant)) {
			// The loop stops at the first failure; commit then rolls back the deletions already
			// done.
			for (int i=0; i<lst.size() && res.isOK(); ++i)
				res.checkRslt(deleteUIDs(getSubTreeUIDs(lst.getString(i))));
		}
		return commit(res, "deleteSubTree", p_UID);
	}

	/** Delete a whole document. */
	public Rslt deleteXML(String p_UID) {
		return deleteNode(p_UID);
	}

	/** @return the attribute's value; status 5 if there is none. */
	public RsltString getAttrVal(String p_UID, String p_Name) {
		return getFirst("SELECT Value FROM Attrib WHERE UIDpNode=? AND Name=?", p_UID, p_Name);
	}

	/**
	 * Documents of a type whose texts or attribute values hold a text.
	 * @param p_Type name of the top element.
	 * @param p_Txt
	 * @param p_CaseSens
	 */
	public SetList getDocUIDsByVal(String p_Type, String p_Txt, boolean p_CaseSens) {
		// utf8mb4_bin compares bytes, so it is case-sensitive; utf8mb4_general_ci ignores case.
		String coll=p_CaseSens?" COLLATE utf8mb4_bin LIKE ?":" COLLATE utf8mb4_general_ci LIKE ?";
		// The LIKE wildcards in p_Txt are escaped so they match literally; the backslash goes
		// first so the added ones are not doubled. "5%_a" gives "%5\%\_a%".
		String pat="%"+p_Txt.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")+"%";
		// The HTML-encoded pattern also matches values stored encoded, as addAttrAsHTML writes
		// them.
		String encPat=SFormatter.encodeHTML(pat);
		// d.UID=d.UIDDoc limits the result to top elements. The LEFT JOIN keeps elements without
		// attributes so their text is still searched. Parameters: type, then pat/encPat for Txt,
		// then pat/encPat for Value.
		return toSetList(m_DB.selectP("SELECT d.UID FROM Node d WHERE d.Name=? AND d.UID=d.UIDDoc AND EXISTS"
				+" (SELECT 1 FROM Node n LEFT JOIN Attrib a ON a.UIDpNode=n.UID WHERE n.UIDDoc=d.UID AND"
				+" (n.Txt"+coll+" OR n.Txt"+coll+" OR a.Value"+coll+" OR a.Value"+coll+")) ORDER BY d.Seq",
				p_Type, pat, encPat, pat, encPat));
	}

	/** @return the UID of the first child element p_Tag; status 5 if there is none. */
	public RsltString getFirstUIDByParent(String p_Tag, String p_ParentUID) {
		return getFirst("SELECT UID FROM Node WHERE UIDpNode=? AND Name=? ORDER BY Seq LIMIT 1", p_ParentUID, p_Tag);
	}

	/** @return the rows (Name, Value) of the element's attributes, its UID first; status 5 if it is not stored. */
	public RsltTable getNodeAttrs(String p_UID) {
		RsltTable res=new RsltTable(true);
		if (res.checkRslt(chkDoc(p_UID))) {
			res.setColSize(2);
			// The UID row comes first because storeElem never stores UID in Attrib.
			res.add(new String[] {"UID", p_UID});
			RsltTable attrs=m_DB.selectP("SELECT Name, Value FROM Attrib WHERE UIDpNode=?", p_UID);
			if (res.checkRslt(attrs))
				res.addRange(attrs);
		}
		return res;
	}

	/** @return the UIDs (column 0) of the elements p_Tag with the attribute values of the rows (name, value). */
	public RsltTable getNodeLstByAttrs(String p_Tag, Rslt2DArray p_Attrs) {
		return selectByAttrs(p_Tag, p_Attrs, null);
	}

	/** @return the element's name; status 5 if it is not stored. */
	public RsltString getNodeName(String p_UID) {
		return getCol("Name", p_UID);
	}

	/** @return the UIDs of all elements p_Tag. */
	public SetList getNodes(String p_Tag) {
		return toSetList(m_DB.selectP("SELECT UID FROM Node WHERE Name=? ORDER BY Seq", p_Tag));
	}

	/**
	 * Elements of any name with the attribute values of the rows.
	 * @param p_Attrs rows (name, value) or (name, value, comparison, is-numeric).
	 */
	public SetList getNodesByAttr(Rslt2DArray p_Attrs) {
		return getNodesByAttr(null, p_Attrs);
	}

	/**
	 * Elements p_Tag with the attribute values of the rows.
	 * @param p_Tag
	 * @param p_Attrs rows (name, value) or (name, value, comparison, is-numeric).
	 */
	public SetList getNodesByAttr(String p_Tag, Rslt2DArray p_Attrs) {
		return toSetList(getNodeLstByAttrs(p_Tag, p_Attrs));
	}

	/**
	 * Elements p_Tag with the attribute values of p_Incl, leaving out those with any value of p_Excl.
	 */
	public SetList getNodesByAttrExclByAttr(String p_Tag, Rslt2DArray p_Incl, Rslt2DArray p_Excl) {
		return toSetList(selectByAttrs(p_Tag, p_Incl, p_Excl));
	}

	/** @return the text of the first child element p_Tag; status 5 if there is none. */
	public RsltString getNodeValByParent(String p_Tag, String p_ParentUID) {
		return getFirst("SELECT Txt FROM Node WHERE UIDpNode=? AND Name=? ORDER BY Seq LIMIT 1", p_ParentUID, p_Tag);
	}

	/** @return the UIDs of the child elements p_Tag. */
	public SetList getUIDLstByParent(String p_Tag, String p_ParentUID) {
		return toSetList(m_DB.selectP("SELECT UID FROM Node WHERE UIDpNode=? AND Name=? ORDER BY Seq", p_ParentUID, p_Tag));
	}

	/** Read a stored element with its subtree; status 5 if it is not stored. */
	public XMLDBNode getXMLsubTree(String p_UID) {
		XMLDBNode res=new XMLDBNode();
		RsltString docUID=getCol("UIDDoc", p_UID);
		if (!res.checkRslt(docUID))
			return res;
		// The whole document is read, but bldElem builds only the subtree below p_UID.
		RsltTable nodes=m_DB.selectP("SELECT UID, UIDpNode, Name, Txt FROM Node WHERE UIDDoc=? ORDER BY Seq", docUID.getString());
		RsltTable attrs=m_DB.selectP("SELECT a.UIDpNode, a.Name, a.Value FROM Attrib a JOIN Node n ON n.UID=a.UIDpNode"
				+" WHERE n.UIDDoc=?", docUID.getString());
		if (res.checkRslt(nodes) && res.checkRslt(attrs)) {
			try {
				HashMap<String, String[]> rows=new HashMap<String, String[]>();
				HashMap<String, List<String>> kids=new HashMap<String, List<String>>();
				HashMap<String, List<String[]>> attrMap=new HashMap<String, List<String[]>>();
				for (int i=0; i<nodes.getRowNum(); ++i) {
					String[] row=nodes.getRow(i);
					rows.put(row[0], row);
					// Children are grouped by parent UID and come in Seq order from the select, so
					// they keep their stored order.
					kids.computeIfAbsent(row[1], k -> new ArrayList<String>()).add(row[0]);
				}
				for (int i=0; i<attrs.getRowNum(); ++i) {
					String[] row=attrs.getRow(i);
					attrMap.computeIfAbsent(row[0], k -> new ArrayList<String[]>()).add(row);
				}
				Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(bldElem(doc, p_UID, rows, kids, attrMap));
				res=new XMLDBNode(new RsltXMLDoc(doc));
			} catch (Exception excp) {
				res.setRsltByExcp(excp);
			}
		}
		return res;
	}

	/**
	 * Store a document. If its top element carries the UID of a stored element,
	 * that one is replaced under the same UID; otherwise it is stored as a new document.
	 * @return the UID of the document.
	 */
	public RsltString importXML(Document p_Doc) {
		RsltString res=new RsltString(true);
		Element top=p_Doc.getDocumentElement();
		String uid=top.getAttribute("UID");
		RsltTable old=m_DB.selectP("SELECT UIDpNode, UIDDoc FROM Node WHERE UID=?", uid);
		if (res.checkRslt(old)) {
			if (old.isNotEmpty()) {
				if (res.checkRslt(deleteUIDs(getSubTreeUIDs(uid)))) {
					String docUID=old.getCell(1, 0);
					// The old subtree is deleted and the new one is stored under the same UID and
					// parent. If the old element was a document top, null makes it the top again,
					// with itself as document UID.
					res=storeElem(top, old.getCell(0, 0), docUID.equals(uid)?null:docUID, true);
				}
			} else {
				// Unknown UID: stored as a new top element with parent "". A UID attribute it
				// carries is kept as its UID.
				res=storeElem(top, "", null, true);
			}
		}
		return commit(res, "importXML", uid);
	}

	/** @return a new UID from the UID server. */
	public RsltString newUID() {
		return m_UIDClient.getNewUID();
	}

	/** Set (add or replace) an attribute of a stored element. */
	public Rslt setAttrVal(String p_UID, String p_Name, String p_Val) {
		Rslt res=new Rslt(true);
		if (res.checkRslt(chkDoc(p_UID)))
			res.checkRslt(m_DB.execP("INSERT INTO Attrib (UIDpNode, Name, Value) VALUES (?, ?, ?)"
					+" ON DUPLICATE KEY UPDATE Value=VALUES(Value)", p_UID, p_Name, p_Val));
		return commit(res, "setAttrVal", p_UID+"/"+p_Name);
	}

	/** Set the text of the child element p_Tag; the child is appended if there is none. */
	public Rslt setSubNodeVal(String p_UID, String p_Tag, String p_Txt) {
		Rslt res=new Rslt(true);
		// This sets the text of every child named p_Tag, not just the first. A child is stored,
		// with a new UID, only when none was updated.
		SQLRslt upd=m_DB.execP("UPDATE Node SET Txt=? WHERE UIDpNode=? AND Name=?", p_Txt, p_UID, p_Tag);
		if (res.checkRslt(upd) && upd.m_RowCnt==0) {
			RsltXMLNode node=new RsltXMLNode(p_Tag);
			node.appTxt(p_Txt);
			RsltString docUID=getCol("UIDDoc", p_UID);
			if (res.checkRslt(docUID))
				res.checkRslt(storeElem(node.m_Elem, p_UID, docUID.getString(), false));
		}
		return commit(res, "setSubNodeVal", p_UID+"/"+p_Tag);
	}

	// ---------------------------------------------------------------------------------- internals

	/**
	 * UIDs (column 0) of the elements p_Tag (null: any) with the attribute values of p_Incl,
	 * leaving out those with any value of p_Excl (may be null).
	 */
	private RsltTable selectByAttrs(String p_Tag, Rslt2DArray p_Incl, Rslt2DArray p_Excl) {
		ArrayList<Object> params=new ArrayList<Object>();
		String where=attrConds(p_Tag, p_Incl, p_Excl, params);
		return m_DB.selectP("SELECT n.UID FROM Node n"+where+" ORDER BY n.Seq", params.toArray());
	}

	/** SQL conditions on the attributes of n; p_Excl may be null. */
	private static String attrConds(String p_Tag, Rslt2DArray p_Incl, Rslt2DArray p_Excl, List<Object> p_Params) {
		// "1=1" lets every condition that follows start with " AND".
		StringBuilder where=new StringBuilder(" WHERE 1=1");
		if (p_Tag!=null) {
			where.append(" AND n.Name=?");
			p_Params.add(p_Tag);
		}
		for (int i=0; i<p_Incl.getRowNum(); ++i) {
			String[] row=p_Incl.getRow(i);
			// The comparison goes into the SQL text, so only the listed operators pass; anything
			// else falls back to "=". Values are always bound.
			String cmp=row.length>2?row[2].trim().toUpperCase():"=";
			if (!cmp.matches("=|<|>|<=|>=|<>|!=|LIKE"))
				cmp="=";
			boolean num=row.length>3 && "true".equalsIgnoreCase(row[3]);
			// Numeric rows compare as decimals, so "9" < "10" holds. The row ("Wt", "10", ">=",
			// "true") gives CAST(a.Value AS DECIMAL(30,6)) >= CAST(? AS DECIMAL(30,6)).
			String val=num?"CAST(a.Value AS DECIMAL(30,6)) "+cmp+" CAST(? AS DECIMAL(30,6))":"a.Value "+cmp+" ?";
			where.append(" AND EXISTS (SELECT 1 FROM Attrib a WHERE a.UIDpNode=n.UID AND a.Name=? AND "+val+")");
			p_Params.add(row[0]);
			p_Params.add(row[1]);
		}
		// Exclusion rows use equality only.
		for (int i=0; p_Excl!=null && i<p_Excl.getRowNum(); ++i) {
			where.append(" AND NOT EXISTS (SELECT 1 FROM Attrib a WHERE a.UIDpNode=n.UID AND a.Name=? AND a.Value=?)");
			p_Params.add(p_Excl.getCell(0, i));
			p_Params.add(p_Excl.getCell(1, i));
		}
		return where.toString();
	}

	/** Build the element p_UID with its subtree from the rows read. */
	private static Element bldElem(Document p_Doc, String p_UID, HashMap<String, String[]> p_Rows,
			HashMap<String, List<String>> p_Kids, HashMap<String, List<String[]>> p_Attrs) {
		// Recursion depth equals the tree's depth.
		String[] row=p_Rows.get(p_UID);
		Element elem=p_Doc.createElement(row[2]);
		elem.setAttribute("UID", p_UID);
		for (String[] attr : p_Attrs.getOrDefault(p_UID, new ArrayList<String[]>()))
			elem.setAttribute(attr[1], attr[2]);
		// The stored text is placed before all children, so mixed content comes back as one
		// leading text: stored "xy" from <a>x<b/>y</a> returns as <a>xy<b/></a>.
		if (row[3].length()>0)
			elem.appendChild(p_Doc.createTextNode(row[3]));
		for (String kid : p_Kids.getOrDefault(p_UID, new ArrayList<String>()))
			elem.appendChild(bldElem(p_Doc, kid, p_Rows, p_Kids, p_Attrs));
		return elem;
	}

	/** Commit a successful change, roll back a failed one. */
	private <T extends Rslt> T commit(T p_Res, String p_Method, String p_Info) {
		// Commit or rollback covers everything open on the shared connection, not just this call's
		// changes.
		m_DB.doCommit(p_Res.isOK());
		if (p_Res.notOK())
			p_Res.addRsltAddFailInfo("XMLDB", p_Method, "", p_Info);
		return p_Res;
	}

	/** Delete the elements of the list and their attributes. */
	private Rslt deleteUIDs(SetList p_UIDs) {
		Rslt res=new Rslt(true);
		// If the list is not OK because a select failed, nothing is deleted.
		res.checkRslt(p_UIDs);
		// Batches of 500 keep the IN list and the parameter count bounded. In each batch,
		// attributes go before their elements.
		for (int i=0; i<p_UIDs.size() && res.isOK(); i+=500) {
			List<String> part=p_UIDs.subList(i, Math.min(i+500, p_UIDs.size()));
			String marks=marks(part.size());
			if (res.checkRslt(m_DB.execP("DELETE FROM Attrib WHERE UIDpNode IN ("+marks+")", part.toArray())))
				res.checkRslt(m_DB.execP("DELETE FROM Node WHERE UID IN ("+marks+")", part.toArray()));
		}
		return res;
	}

	/** @return "?,?,..." with p_Num marks. */
	private static String marks(int p_Num) {
		return String.join(",", java.util.Collections.nCopies(p_Num, "?"));
	}

	/** @return a column of the element's row; status 5 if it is not stored. */
	private RsltString getCol(String p_Col, String p_UID) {
		// p_Col goes into the SQL text, so callers pass fixed column names only.
		return getFirst("SELECT "+p_Col+" FROM Node WHERE UID=?", p_UID);
	}

	/** @return the first cell of a select; status 5 if there is no row. */
	private RsltString getFirst(String p_SQL, Object... p_Params) {
		RsltString res=new RsltString(true);
		RsltTable tbl=m_DB.selectP(p_SQL, p_Params);
		if (res.checkRslt(tbl)) {
			if (tbl.isNotEmpty())
				res.setString(tbl.getCell(0, 0));
			else
				res.setRsltStat(RsltStatVal.NOT_FOUND);
		}
		return res;
	}

	/** @return the UIDs of the element and all below it; not OK if a select failed. */
	private SetList getSubTreeUIDs(String p_UID) {
		SetList all=new SetList();
		all.setOK();
		List<String> level=new ArrayList<String>();
		level.add(p_UID);
		while (!level.isEmpty()) {
			// Walks the tree level by level, with one select per level.
			all.addAll(level);
			String marks=marks(level.size());
			RsltTable tbl=m_DB.selectP("SELECT UID FROM Node WHERE UIDpNode IN ("+marks+")", level.toArray());
			all.checkRslt(tbl, false);
			level=new ArrayList<String>();
			for (int i=0; i<tbl.getRowNum(); ++i)
				level.add(tbl.getCell(0, i));
		}
		return all;
	}

	/**
	 * Store an element and its subtree.
	 * @param p_DocUID the document's UID; null: the element is the top of a new document.
	 * @param p_KeepUIDs true: the element's attribute UID (if any) is its UID; else it gets a new one.
	 * @return the element's UID.
	 */
	private RsltString storeElem(Element p_Elem, String p_ParentUID, String p_DocUID, boolean p_KeepUIDs) {
		RsltString res=new RsltString(true);
		String uid=null;
		// A missing or empty UID attribute gets a new UID from the server.
		if (p_KeepUIDs && p_Elem.getAttribute("UID").length()>0)
			uid=p_Elem.getAttribute("UID");
		if (uid==null) {
			RsltString newUID=newUID();
			if (!res.checkRslt(newUID))
				return res;
			uid=newUID.getString();
		}
		// A new document's top element is its own document UID.
		String docUID=p_DocUID==null?uid:p_DocUID;
		StringBuilder txt=new StringBuilder();
		// Only direct text and CDATA children are joined into Txt; comments and deeper text are
		// left out. <a>x<b/>y</a> stores "xy".
		for (Node n=p_Elem.getFirstChild(); n!=null; n=n.getNextSibling()) {
			if (n.getNodeType()==Node.TEXT_NODE || n.getNodeType()==Node.CDATA_SECTION_NODE)
				txt.append(n.getNodeValue());
		}
		res.checkRslt(m_DB.execP("INSERT INTO Node (UID, UIDpNode, UIDDoc, Name, Txt) VALUES (?, ?, ?, ?, ?)",
				uid, p_ParentUID, docUID, p_Elem.getTagName(), txt.toString()));
		NamedNodeMap attrs=p_Elem.getAttributes();
		for (int i=0; i<attrs.getLength() && res.isOK(); ++i) {
			Attr attr=(Attr) attrs.item(i);
			// The UID attribute lives in Node.UID, not in Attrib; bldElem adds it back on reading.
			if (!attr.getName().equals("UID"))
				res.checkRslt(m_DB.execP("INSERT INTO Attrib (UIDpNode, Name, Value) VALUES (?, ?, ?)", uid, attr.getName(), attr.getValue()));
		}
		// Children are stored after their parent's row, in document order, stopping at the first
		// failure.
		for (Node n=p_Elem.getFirstChild(); n!=null && res.isOK(); n=n.getNextSibling()) {
			if (n.getNodeType()==Node.ELEMENT_NODE)
				res.checkRslt(storeElem((Element) n, uid, docUID, p_KeepUIDs));
		}
		if (res.isOK())
			res.setString(uid);
		return res;
	}

	/** @return the first column of the rows as a list; status 5 if there is no row. */
	private static SetList toSetList(RsltTable p_Tbl) {
		SetList lst=new SetList();
		// A failed select passes its status to the list.
		lst.checkRslt(p_Tbl, false);
		if (p_Tbl.isOK()) {
			for (int i=0; i<p_Tbl.getRowNum(); ++i)
				lst.add(p_Tbl.getCell(0, i));
			// An OK select without rows gives NOT_FOUND.
			lst.setRsltStat(lst.isEmpty()?RsltStatVal.NOT_FOUND:RsltStatVal.OK);
		}
		return lst;
	}
}

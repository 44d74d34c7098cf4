/*
 * Tests the XML store on a live database: before each test one small document with a root tag
 * unique to the test instance is stored, and afterwards it is deleted and the connection closed.
 * importXML returns the root's UID, and stored nodes carry UID attributes that later calls take as
 * addresses. Tests read, edit, search and transform the document by these UIDs. State 5 marks a
 * lookup or target that does not exist.
 */
package com.valtevex.XMLDB;

import static org.junit.jupiter.api.Assertions.*;

import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SetList;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Against the MariaDB that db/setup.sh starts. */
class XMLDBTest {
	private DBacc2 m_DB;
	private XMLDB m_xDB;
	/**
	 * Unique per test instance, so tag-based searches only see this test's document.
	 */
	private final String m_Tag="T"+System.nanoTime();
	/**
	 * Set by the before-each step and used by every test and by the cleanup.
	 */
	private String m_UID;

	@BeforeEach
	void store() {
		m_DB=new DBacc2("QNdata", "localhost", "QANuser", "DB_PASSWORD");
		m_xDB=new XMLDB(m_DB, "localhost");
		assertTrue(m_xDB.isOK());
		// Root with two attributes, a text child WDYD and a FileUpload child holding a Desc
		// element.
		RsltXMLDoc doc=new RsltXMLDoc("", m_Tag, "QN.TechReportV01.dtd", null);
		RsltXMLNode top=doc.getTopNode();
		top.addAttribute("Ticket", "12");
		top.addAttribute("Title", "Disk Full");
		top.appTxtNode("WDYD", "copied a file");
		top.appNode("FileUpload").appTxtNode("Desc", "log");
		RsltString uid=m_xDB.importXML(doc.m_xDoc);
		assertTrue(uid.isOK());
		m_UID=uid.getString();
	}

	@AfterEach
	void close() {
		m_xDB.deleteXML(m_UID);
		m_DB.close();
	}

	/**
	 * Builds a criteria table; each row is an attribute name and value, optionally followed by an
	 * operator and a numeric flag.
	 */
	private static Rslt2DArray rows(String[]... p_Rows) {
		Rslt2DArray a=new Rslt2DArray(true);
		for (String[] r : p_Rows)
			a.add(r);
		return a;
	}

	@Test
	void importedDocumentReadsBackWithUIDsAndIsReplacedWhenSavedAgain() {
		XMLDBNode node=m_xDB.getXMLsubTree(m_UID);
		assertTrue(node.isOK());
		// The stored root carries a UID attribute equal to the one importXML returned.
		assertEquals(m_UID, node.getAttrVal("UID").getString());
		assertEquals("copied a file", node.getSubNodeVal("WDYD").getString());
		String fileUID=node.getSubNodes("FileUpload").getNode(0).getAttrVal("UID").getString();
		assertEquals(fileUID, m_xDB.getFirstUIDByParent("FileUpload", m_UID).getString());

		node.addAttribute("Title", "Disk still full");
		// The read-back document carries its UIDs; importing it again must keep the same root UID
		// and leave one root, not two.
		RsltString again=m_xDB.importXML(node.m_RxDoc.m_xDoc);
		assertEquals(m_UID, again.getString());
		assertEquals(1, m_xDB.getNodes(m_Tag).size(), "replaced, not doubled");
		assertEquals("Disk still full", m_xDB.getAttrVal(m_UID, "Title").getString());
		// Child nodes keep their UIDs across the replacement, and their content is still reached
		// through the parent UID.
		assertEquals(fileUID, m_xDB.getFirstUIDByParent("FileUpload", m_UID).getString(), "child UIDs kept");
		assertEquals("log", m_xDB.getNodeValByParent("Desc", fileUID).getString());
	}

	@Test
	void appendSetAndDelete() {
		RsltXMLNode log=new RsltXMLNode("LogEntry");
		log.addAttribute("Author", "bob");
		log.appTxt("first");
		// Appending under the root returns the new node's UID, which must head the root's LogEntry
		// children; an unknown parent gives state 5.
		RsltString logUID=m_xDB.appSubTree(m_UID, log, true);
		assertTrue(logUID.isOK());
		assertEquals(logUID.getString(), m_xDB.getUIDLstByParent("LogEntry", m_UID).getString(0));
		assertEquals(5, m_xDB.appSubTree("no-such-uid", log, true).getRsltStatVal());

		assertTrue(m_xDB.setAttrVal(m_UID, "ProbStat", "sb").isOK());
		assertEquals("sb", m_xDB.getAttrVal(m_UID, "ProbStat").getString());
		assertEquals(5, m_xDB.getAttrVal(m_UID, "Nothing").getRsltStatVal());
		assertEquals("LogEntry", m_xDB.getNodeName(logUID.getString()).getString());

		assertTrue(m_xDB.setSubNodeVal(m_UID, "WDYD", "moved it").isOK());
		// WDYD exists and is overwritten, while Observ is absent and can still be set, and both
		// read back.
		assertTrue(m_xDB.setSubNodeVal(m_UID, "Observ", "gone").isOK());
		assertEquals("moved it", m_xDB.getNodeValByParent("WDYD", m_UID).getString());
		assertEquals("gone", m_xDB.getNodeValByParent("Observ", m_UID).getString());

		// The order matters: the first call with false and the call with true both succeed, after
		// which a call with false fails.
		assertTrue(m_xDB.deleteSubTree(m_UID, "FileUpload", false).isOK());
		assertTrue(m_xDB.deleteSubTree(m_UID, "FileUpload", true).isOK());
		assertTrue(m_xDB.deleteSubTree(m_UID, "FileUpload", false).notOK());
		assertTrue(m_xDB.deleteNode(logUID.getString()).isOK());
		assertEquals(5, m_xDB.getUIDLstByParent("LogEntry", m_UID).getRsltStatVal());
		// Once the whole document is deleted, both the document check and reading its subtree give
		// state 5.
		assertTrue(m_xDB.deleteXML(m_UID).isOK());
		assertEquals(5, m_xDB.chkDoc(m_UID).getRsltStatVal());
		assertEquals(5, m_xDB.getXMLsubTree(m_UID).getRsltStatVal());
	}

	@Test
	void lookUpsByAttributesAndText() {
		SetList lst=m_xDB.getNodesByAttr(m_Tag, rows(new String[] {"Ticket", "12"}));
		assertEquals(m_UID, lst.getString(0));
		// Without a tag the search covers every document; here two criteria that both hold on the
		// root find it.
		assertEquals(m_UID, m_xDB.getNodesByAttr(rows(new String[] {"Title", "Disk Full"}, new String[] {"Ticket", "12"})).getString(0));
		// With the numeric flag the values compare as numbers, 12 > 9, so the root matches;
		// compared as text "12" sorts before "9", so nothing is found.
		assertEquals(1, m_xDB.getNodesByAttr(m_Tag, rows(new String[] {"Ticket", "9", ">", "true"})).size(), "numeric: 12 > 9");
		assertEquals(5, m_xDB.getNodesByAttr(m_Tag, rows(new String[] {"Ticket", "9", ">", "false"})).getRsltStatVal(), "as text: '12' < '9'");
		// No include criteria and an exclusion that matches the root leave nothing, while
		// excluding Ticket 13 keeps the root.
		assertEquals(5, m_xDB.getNodesByAttrExclByAttr(m_Tag, rows(), rows(new String[] {"Ticket", "12"})).getRsltStatVal());
		assertEquals(1, m_xDB.getNodesByAttrExclByAttr(m_Tag, rows(), rows(new String[] {"Ticket", "13"})).size());
		assertEquals(m_UID, m_xDB.getNodeLstByAttrs(m_Tag, rows(new String[] {"Ticket", "12"})).getCell(0, 0));

		// With false, COPIED finds the document whose WDYD reads "copied a file"; with true it
		// finds nothing, while "Disk", from the Title attribute, is still found.
		assertEquals(m_UID, m_xDB.getDocUIDsByVal(m_Tag, "COPIED", false).getString(0));
		assertEquals(5, m_xDB.getDocUIDsByVal(m_Tag, "COPIED", true).getRsltStatVal());
		assertEquals(m_UID, m_xDB.getDocUIDsByVal(m_Tag, "Disk", true).getString(0));
		// The attribute table holds names in column 0 and values in column 1, so looking up "12"
		// in column 1 gives back "Ticket".
		assertEquals("Ticket", m_xDB.getNodeAttrs(m_UID).getValWhere("12", 1, 0).getString());
	}

	@Test
	void transformRunsXSLT() {
		String xsl="<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+"<xsl:output method='text'/><xsl:template match='/*'>[<xsl:value-of select='@Title'/>|<xsl:value-of select='WDYD'/>]</xsl:template>"
				+"</xsl:stylesheet>";
		StringWriter out=new StringWriter();
		XMLDBNode node=m_xDB.getXMLsubTree(m_UID);
		// The stylesheet writes the root's Title and WDYD text between brackets, so the expected
		// output checks that both reach the transform.
		assertTrue(node.m_RxDoc.transform(new StreamSource(new StringReader(xsl)), new StreamResult(out)).isOK());
		assertEquals("[Disk Full|copied a file]", out.toString());
		// getNodeVal takes a path running from the root tag down to an attribute.
		assertEquals("Disk Full", node.m_RxDoc.getNodeVal(m_Tag+"/@Title").getString());
	}
}

/*
 * Integration tests post the fix and shipping operations to UpdQNDoc and check the stored problem
 * reports, fix documents and shipping documents with XPath. fixed() builds a report and gives it a
 * fix through SetFix. readyToShip() moves such a report to "rs" through SetTRStatLst, so the steps
 * run in the order fix, ready to ship, ship. Users created once in users() and the one product
 * APPL are shared by every test through static fields. A call counts as successful when the page
 * holds the RsltOK marker and the expected message, and as failed when it holds RsltFailed.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.valtevex.Basics.Rslt2DArray;

import javax.mail.internet.MimeMessage;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** UpdQNDoc, fixes and shipping: SetFix, UpdFix, SetTRStatLst (ready to ship), SetShip, the ship lists, AddPR2CR. */
class UpdQNDocFixShipIT {
	/**
	 * One product name per class run, so documents left by earlier runs do not match the lookups.
	 */
	static final String APPL=QANavClient.unique("Ap");
	/**
	 * Set by users() before any test: s_Dev is the product's developer and the fixes' author,
	 * s_Tst writes the reports.
	 */
	static String s_Dev, s_Tst;

	/** A developer (sp, ddev for APPL), the reports' author, a deployer (sp, ddpl) and a system tester (sp, dsysTst). */
	@BeforeAll
	static void users() {
		// All four users share one fresh group.
		String grp=QANavClient.unique("g");
		s_Dev=QANavClient.addUser(QANavClient.unique("dev"), grp, "sp");
		s_Tst=QANavClient.addUser(QANavClient.unique("tst"), grp, "tst");
		// "0..." comes first among the supervisors (UserRoles in name order): mail4R2Ship mails the first one found
		String dpl=QANavClient.addUser(QANavClient.unique("0dpl"), grp, "sp");
		String sys=QANavClient.addUser(QANavClient.unique("sys"), grp, "sp");
		// Only s_Dev gets the developer role and product APPL at release 1; the other two get only
		// their roles.
		QANavClient.post("AdmUser", "QNA", "AddR", "User", s_Dev, "Role", "ddev");
		QANavClient.post("AdmUser", "QNA", "AddP", "User", s_Dev, "Prod", APPL, "Rel", "1");
		QANavClient.post("AdmUser", "QNA", "AddR", "User", dpl, "Role", "ddpl");
		QANavClient.post("AdmUser", "QNA", "AddR", "User", sys, "Role", "dsysTst");
	}

	static String upd(String... p_NameVals) {
		// Returns the body of the answer page.
		return QANavClient.post("UpdQNDoc", p_NameVals).body();
	}

	/** The value an XPath selects in a stored document. */
	static String xp(String p_UID, String p_XPath) {
		try {
			// Evaluates on the stored document's element and returns the string value, which is
			// empty when nothing matches and a number's text, such as "1", for count().
			return XPathFactory.newInstance().newXPath().evaluate(p_XPath, QANavClient.doc(p_UID).m_Elem);
		} catch (Exception excp) {
			// Checked XPath exceptions are rethrown unchecked so callers can use xp inside plain
			// expressions.
			throw new IllegalStateException(excp);
		}
	}

	static void assertOK(String p_Body, String p_Msg) {
		// The whole body is the failure message, so a missing marker or message shows the page.
		assertTrue(p_Body.contains("<p id=\"RsltOK\">") && p_Body.contains(p_Msg), p_Body);
	}

	static boolean hasRole(String p_User, String p_Role) {
		// True when UserRoles has a row for exactly this user and role.
		return QANavClient.rows("UserRoles", "Name", "WHERE Name='"+p_User+"' AND Role='"+p_Role+"'").isNotEmpty();
	}

	/** A submitted report of APPL with a fix (SetFix): its UID. */
	static String fixed() {
		String tr=QANavClient.newReport("Appl", APPL, "SoftRel", "1.0", "Author", s_Tst);
		assertOK(upd("QNA", "SetFix", "UID", tr, "DocType", "ProbReport", "Stat", "fx", "Author", s_Dev, "FixDesc", "null check",
				"FixTstReq", "log in", "FixImp", "none", "FixCount", "2", "FixFile0", "Login.java", "FixPath0", "src/app",
				"FixBranch0", "main", "FixLbl0", "L1", "FixDate0", "2026-12-11", "FixTime0", "09:00:00", "FixAuth0", s_Dev,
				"FixRel0", "1.0.1", "FixSect0", "core", "FixCmnt0", "guard", "FixFile1", ""), "Status set to 'fixed'.");
		return tr;
	}

	/** A fixed report set ready to ship (SetTRStatLst): its UID. */
	static String readyToShip() {
		String tr=fixed();
		// SetTRStatLst acts only on listed reports whose status is CurrStat "fx"; Lines gives how
		// many Line<n> fields to read.
		assertOK(upd("QNA", "SetTRStatLst", "Stat", "rs", "Author", s_Dev, "CurrStat", "fx", "Lines", "1", "Line0", tr),
				"1 document(s) processed.");
		return tr;
	}

	static String fixOf(String p_TR) {
		// The fix's UID is read from the report's RefFix reference.
		return xp(p_TR, "RefFix/@RefUID");
	}

	@Test
	void setFixStoresTheFixDocAndItsReference() {
		String tr=fixed();
		String fix=fixOf(tr);
		assertEquals("fx", QANavClient.attr(tr, "ProbStat"));
		// The fixed status shows in three places: the report's RefFix, the fix's own FixStat, and
		// the fix links back to the report.
		assertEquals("fx|fx|"+tr, xp(tr, "RefFix/@FixStat")+"|"+QANavClient.attr(fix, "FixStat")+"|"+xp(fix, "RefProbRep/@RefUID"));
		assertEquals(s_Dev+"|"+APPL+"|null check|1", QANavClient.attr(fix, "Assignd")+"|"+xp(fix, "@Appl")+"|"+xp(fix, "Desc")
				+"|"+xp(fix, "count(FixLst/FixEntry)"));
		// The entry's DateTime joins FixDate0 and FixTime0 with a T.
		assertEquals("Login.java|L1|2026-12-11T09:00:00", xp(fix, "FixLst/FixEntry/@Name")+"|"+xp(fix, "FixLst/FixEntry/@Label")
				+"|"+xp(fix, "FixLst/FixEntry/@DateTime"));
		assertEquals("Fix document "+fix+" generated.", xp(tr, "ProcLog[contains(.,'Fix document')]"));
	}

	@Test
	void updFixReplacesTextsAndListAndLogsOnTheReport() {
		String tr=fixed();
		String fix=fixOf(tr);
		// The posting author, here the tester, becomes the fix's assignee.
		assertOK(upd("QNA", "UpdFix", "UID", fix, "DocType", "Fix", "Author", s_Tst, "FixDesc", "new desc", "FixTstReq", "t2",
				"FixImp", "i2", "FixCount", "1", "FixFile0", "Main.java", "FixPath0", "src", "FixRel0", "1.0.2"), "Fix updated.");
		assertEquals(s_Tst+"|new desc|t2|i2", QANavClient.attr(fix, "Assignd")+"|"+xp(fix, "Desc")+"|"+xp(fix, "TestReq")
				+"|"+xp(fix, "FixImp"));
		// A single FixLst with the new entry shows that UpdFix replaces the list rather than
		// adding a second one.
		assertEquals("1|Main.java|1.0.2", xp(fix, "count(FixLst)")+"|"+xp(fix, "FixLst/FixEntry/@Name")+"|"+xp(fix, "FixLst/FixEntry/@Rel"));
		// The second "Fix document" log on the report comes from UpdFix; the first came from
		// SetFix.
		assertEquals("Fix document "+fix+" changed.", xp(tr, "ProcLog[starts-with(.,'Fix document')][2]"));
	}

	/** VFixFr.jsp's own form: UpdFix keeps each entry's label; a line taken out of the form (delFixLine) is dropped. */
	@Test
	void fixPageUpdateKeepsLabelsAndDropsADeletedLine() {
		String fix=fixOf(fixed());
		assertOK(upd("QNA", "UpdFix", "UID", fix, "DocType", "Fix", "Author", s_Dev, "FixCount", "2", "FixFile0", "a.c", "FixLbl0", "L1",
				"FixFile1", "b.c", "FixLbl1", "L2"), "Fix updated.");
		// formOf collects the fields of the fix page's form, so posting them back repeats what the
		// page itself sends.
		String page=QANavClient.get("VFixFr.jsp?QNA=ViewFix&UID="+fix).body();
		assertOK(upd(PagesIT.formOf(page)), "Fix updated.");
		// Expected "2L1L2": both entries remain and each keeps its label after a round trip
		// through the form.
		assertEquals("2L1L2", xp(fix, "concat(count(FixLst/FixEntry), FixLst/FixEntry[@Name='a.c']/@Label, FixLst/FixEntry[@Name='b.c']/@Label)"));
		page=QANavClient.get("VFixFr.jsp?QNA=ViewFix&UID="+fix).body();
		// Captures the file name in the first row, so the final check does not depend on entry
		// order.
		String kept=PagesIT.find(page, "name=\"FixFile0\" size=\"20\" value=\"([^\"]+)\"");
		assertOK(upd(PagesIT.formOf(page.replaceAll("<tr><td><input name=\"FixDate1\".*?</tr>", ""))), "Fix updated.");
		assertEquals("1"+kept, xp(fix, "concat(count(FixLst/FixEntry), FixLst/FixEntry/@Name)"));
	}

	/** SetTRStatLst acts on the listed reports in the current status; "rs" assigns the deployer and mails the supervisor. */
	@Test
	void setTRStatLstSetsReadyToShipAssignsDeployerAndMailsSupervisor() throws Exception {
		String tr=fixed();
		// other is still submitted, not "fx", so only tr is processed.
		String other=QANavClient.newReport("Appl", APPL, "SoftRel", "1.0", "Author", s_Tst);
		String ticket=QANavClient.attr(tr, "Ticket");
		assertOK(upd("QNA", "SetTRStatLst", "Stat", "rs", "Author", s_Dev, "CurrStat", "fx", "Lines", "2", "Line0", tr,
				"Line1", other), "1 document(s) processed.");
		// Ready to ship shows on the report, on its RefFix and on the fix document.
		assertEquals("rs|rs|rs", QANavClient.attr(tr, "ProbStat")+"|"+xp(tr, "RefFix/@FixStat")+"|"+QANavClient.attr(fixOf(tr), "FixStat"));
		assertEquals("sb", QANavClient.attr(other, "ProbStat"));
		String assgn=QANavClient.attr(tr, "Assignd");
		// The new assignee is a user holding both sp and ddpl.
		assertTrue(hasRole(assgn, "sp") && hasRole(assgn, "ddpl"), assgn);
		// The newest ProcLog records the new status and the assignee.
		assertEquals("rs|"+assgn, xp(tr, "ProcLog[last()]/@NStat")+"|"+xp(tr, "ProcLog[last()]/@Assignd"));
		MimeMessage mail=null;
		// Scans every received mail; if more than one matches the subject, the last one wins.
		for (MimeMessage m : QANavClient.MAIL.getReceivedMessages())
			if (m.getSubject().equals("QANav: report "+ticket+" is ready to ship"))
				mail=m;
		assertNotNull(mail);
		// The part of the recipient address before the @ is taken as the user name.
		String to=mail.getAllRecipients()[0].toString();
		assertTrue(hasRole(to.substring(0, to.indexOf('@')), "sp"), to);
	}

	@Test
	void setShipShipsTheFixAndAssignsTheAuthor() {
		String tr=readyToShip();
		String fix=fixOf(tr);
		// CurrStat "rs" is the status the report must be in; Release and ShipDate go onto the fix.
		assertOK(upd("QNA", "SetShip", "UID", tr, "DocType", "ProbReport", "Stat", "sh", "Author", s_Dev, "CurrStat", "rs",
				"Release", "1.1", "ShipDate", "2026-12-20"), "Status set to 'shipped'.");
		// Shipping assigns the report back to its author, the tester.
		assertEquals("sh|"+s_Tst, QANavClient.attr(tr, "ProbStat")+"|"+QANavClient.attr(tr, "Assignd"));
		assertEquals("sh|1.1|2026-12-20", QANavClient.attr(fix, "FixStat")+"|"+QANavClient.attr(fix, "ShipRel")+"|"
				+QANavClient.attr(fix, "DateTimeShip"));
		assertEquals("sh|1.1", xp(tr, "RefFix/@FixStat")+"|"+xp(tr, "RefFix/@ShipRel"));
		// The shipped message is logged exactly once on the report.
		assertEquals("1", xp(tr, "count(ProcLog[.=\"Fix set to 'shipped'.\"])"));
	}

	/** NewShipDoc, then App2ShpLst appends a ready-to-ship report with its fix to the document's list. */
	@Test
	void newShipDocThenApp2ShpLstAppendsReport() {
		String rel=QANavClient.unique("R");
		// Val1 to Val4 carry release, ship date, product and comment; the comment's "&" is stored
		// escaped.
		assertOK(upd("QNA", "NewShipDoc", "Author", s_Dev, "Val1", rel, "Val2", "2026-12-24", "Val3", APPL, "Val4", "X&Y"),
				"New document created.");
		// The release is unique, so it finds exactly this document.
		String shp=shipDoc(rel);
		// A new shipping document starts in status "new", assigned to its author, with one empty
		// ShpLst.
		assertEquals(s_Dev+"|new|2026-12-24|X&amp;Y|1", QANavClient.attr(shp, "Assignd")+"|"+QANavClient.attr(shp, "ShipStat")+"|"
				+QANavClient.attr(shp, "DateTimeShip")+"|"+QANavClient.attr(shp, "Cmnt")+"|"+xp(shp, "count(ShpLst)"));
		String tr=readyToShip();
		String fix=fixOf(tr);
		// Val1 names the shipping document the reports are appended to.
		assertOK(upd("QNA", "App2ShpLst", "Stat", "sh", "Author", s_Dev, "CurrStat", "rs", "Val1", shp, "Lines", "1", "Line0", tr),
				"1 document(s) processed.");
		assertEquals("sh|sh|"+rel, QANavClient.attr(tr, "ProbStat")+"|"+QANavClient.attr(fix, "FixStat")+"|"+QANavClient.attr(fix, "ShipRel"));
		// Each listed report becomes a ShpPRRef with its ticket, holding a ShpFixRef for its fix
		// and that fix's file entries.
		assertEquals(QANavClient.attr(tr, "Ticket")+"|"+fix+"|Login.java", xp(shp, "ShpLst/ShpPRRef[@RefUID='"+tr+"']/@Ticket")+"|"
				+xp(shp, "ShpLst/ShpPRRef/ShpFixRef/@RefUID")+"|"+xp(shp, "ShpLst/ShpPRRef/ShpFixRef/ShpFixEntry/@Name"));
	}

	@Test
	void app2ShpLstWithoutShipDocFailsAndChangesNothing() {
		String tr=QANavClient.newReport("Appl", APPL);
		// Val1 names no shipping document, so the call fails and the report keeps its status.
		String body=upd("QNA", "App2ShpLst", "Stat", "sh", "Author", s_Dev, "CurrStat", "sb", "Val1", "nosuchdoc", "Lines", "1", "Line0", tr);
		assertTrue(body.contains("<p id=\"RsltFailed\">") && body.contains("'App2ShpLst' failed."), body);
		assertEquals("sb", QANavClient.attr(tr, "ProbStat"));
	}

	/** SetShipLst creates a shipping document listing the reports it ships. */
	@Test
	void setShipLstCreatesShipDocWithTheReports() {
		String tr=readyToShip();
		String rel=QANavClient.unique("R");
		// SetShipLst creates the shipping document from Val1 to Val3 and ships the listed reports
		// in the same call.
		assertOK(upd("QNA", "SetShipLst", "Stat", "sh", "Author", s_Dev, "CurrStat", "rs", "Val1", rel, "Val2", "2026-12-24",
				"Val3", APPL, "Lines", "1", "Line0", tr), "1 document(s) processed.");
		String shp=shipDoc(rel);
		assertEquals("sh|sh|"+rel, QANavClient.attr(tr, "ProbStat")+"|"+QANavClient.attr(fixOf(tr), "FixStat")+"|"+xp(tr, "RefFix/@ShipRel"));
		assertEquals(tr+"|"+fixOf(tr), xp(shp, "ShpLst/ShpPRRef/@RefUID")+"|"+xp(shp, "ShpLst/ShpPRRef/ShpFixRef/@RefUID"));
	}

	/** SelShpTSys sets the test system; in "ready for deployment" it also changes the status (assigns the system tester). */
	@Test
	void selShpTSysSetsTestSystemAndInRDplTheStatus() {
		String rel=QANavClient.unique("R");
		upd("QNA", "NewShipDoc", "Author", s_Dev, "Val1", rel, "Val2", "2026-12-24", "Val3", APPL);
		String shp=shipDoc(rel);
		// Outside "rDpl" only the test system changes; the document stays "new", and the name
		// comes back escaped.
		assertOK(upd("QNA", "SelShpTSys", "UID", shp, "DocType", "ShpDoc", "Author", s_Dev, "Stat", "rSysTst", "TSys", "R&D T1"),
				"Test system 'R&amp;D T1' selected.");
		assertEquals("R&amp;D T1|new", QANavClient.attr(shp, "TstSys")+"|"+QANavClient.attr(shp, "ShipStat"));
		// Moves the document to "rDpl" so the next SelShpTSys takes the status branch.
		assertOK(upd("QNA", "SetRStat", "UID", shp, "DocType", "ShpDoc", "Stat", "rDpl", "User", s_Dev), "ready for deployment");
		// In "rDpl" the same call also sets "rSysTst" and assigns a system tester.
		assertOK(upd("QNA", "SelShpTSys", "UID", shp, "DocType", "ShpDoc", "Author", s_Dev, "Stat", "rSysTst", "TSys", "T2"),
				"Status set to 'ready for system test'.");
		String assgn=QANavClient.attr(shp, "Assignd");
		assertEquals("T2|rSysTst", QANavClient.attr(shp, "TstSys")+"|"+QANavClient.attr(shp, "ShipStat"));
		assertTrue(hasRole(assgn, "sp") && hasRole(assgn, "dsysTst"), assgn);
		assertEquals("Test system 'T2' selected.", xp(shp, "ProcLog[contains(.,'T2')]"));
	}

	@Test
	void addPR2CRAppendsReportReference() {
		// The change request is stored directly as XML instead of being filed through a service.
		String cr=QANavClient.storeDoc("<ChgReq Author=\"admin\" Assignd=\"admin\" CRStat=\"sb\" Title=\"CR\" Appl=\""+APPL
				+"\"><Desc>d</Desc></ChgReq>");
		String tr=QANavClient.newReport("Appl", APPL);
		// The posted title's "<" is stored escaped in the reference.
		assertOK(upd("QNA", "AddPR2CR", "UID", cr, "DocType", "ChgReq", "PRUID", tr, "PRTicket", "77", "PRTitle", "A<B", "PRStat", "sb"),
				"Report added to the change request.");
		assertEquals(tr+"|77|A&lt;B|sb", xp(cr, "RefProbRep/@RefUID")+"|"+xp(cr, "RefProbRep/@Ticket")+"|"+xp(cr, "RefProbRep/@Title")
				+"|"+xp(cr, "RefProbRep/@ProbStat"));
	}

	/** The shipping document with a release. */
	static String shipDoc(String p_Rel) {
		// One name/value pair, ShipRel equal to the release; getString(0) is the first matching
		// UID.
		Rslt2DArray attrs=new Rslt2DArray(2, 1);
		attrs.add(new String[] {"ShipRel", p_Rel});
		return QANavClient.xdb().getNodesByAttr("ShpDoc", attrs).getString(0);
	}
}

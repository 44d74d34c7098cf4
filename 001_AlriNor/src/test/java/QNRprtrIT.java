/*
 * Integration tests drive the reporting service through the QNRprtr client and check what it
 * stores by reading documents and table rows back through QANavClient. Service answers are wrapped
 * in RsltString and passed through chkResp, whose OK flag and message text the tests assert. uidOf
 * then pulls out the new document's UID, which the later calls and lookups key on. Ticket numbers
 * come from the PRCount counter row, so reading that counter before and after a report shows
 * whether a ticket was drawn.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.valtevex.Basics.RsltString;
import com.valtevex.QNservices.QNRprtr;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLBasics.RsltXMLNodeLst;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reporting API: QNRepSrvc (RepPRBI, RepTExecBI) as other programs reach it through the client QNRprtr. */
class QNRprtrIT {
	/**
	 * JUnit creates a new test instance per test by default, so each test gets its own client
	 * logged in as the administrator.
	 */
	private final QNRprtr m_Rp=new QNRprtr(QANavClient.BASE, QANavClient.ADMIN, QANavClient.ADMIN_PW);

	private static String counter() {
		// Reads PRCount from the Counters table; right after a report with a ticket it equals that
		// report's Ticket, which repPRWithTicketStoresTheReport relies on.
		return QANavClient.rows("Counters", "Cnt", "WHERE Name='PRCount'").getCell(0, 0);
	}

	/** The answer must be OK: @return the new document's UID. */
	private String uidOf(RsltString p_Answer) {
		// The server's answer is the assertion message, so a failed call shows its reason in the
		// test output.
		assertTrue(m_Rp.chkResp(p_Answer).isOK(), p_Answer.getString());
		return m_Rp.getUID(p_Answer).getString();
	}

	/**
	 * Every report filed here has product WITA, function Login, release 1.0 and external ID EXT-7;
	 * only the title and whether a ticket is drawn vary.
	 */
	private RsltString repPR(String p_Title, boolean p_wTicket) {
		return m_Rp.repPR("admin", "WITA", "EXT-7", "Login", "1.0", "System A", p_Title, "Customer", "logged in",
				"welcome page", "error page", "E1", "A", p_wTicket);
	}

	@Test
	void repPRWithTicketStoresTheReport() {
		// The non-ASCII letter checks that the title comes back from the store unchanged.
		String title=QANavClient.unique("Login fails ä ");
		String uid=uidOf(repPR(title, true));
		RsltXMLNode doc=QANavClient.doc(uid);
		// The ticket equals the counter read after the call, so this report drew the newest
		// number.
		assertEquals(counter(), doc.getAttrVal("Ticket").getString());
		assertEquals(title, doc.getAttrVal("Title").getString());
		assertEquals("EXT-7", doc.getAttrVal("ExtID").getString());
		assertEquals("dr", doc.getAttrVal("ProbStat").getString());
		assertEquals("admin", doc.getAttrVal("Assignd").getString());
		assertEquals("logged in", doc.getSubNodeVal("WDYD").getString());
		assertEquals("welcome page", doc.getSubNodeVal("Expctd").getString());
		assertEquals("error page", doc.getSubNodeVal("Observ").getString());
		// A report filed without comments has no LogEntry children.
		assertTrue(doc.getSubNodes("LogEntry").isEmpty());
	}

	@Test
	void dateAndTimeAreStoredHTMLEncoded() {
		// The markup in the posted Time comes back escaped inside DateTime, which joins a date and
		// the time with a T.
		assertEquals("2026-12-10T10:00&lt;b&gt;", QANavClient.attr(QANavClient.newReport("Time", "10:00<b>"), "DateTime"));
	}

	/** A draft without ticket, then the follow-up calls QNRprtr sends to UpdQNDoc. */
	@Test
	void draftWithoutTicketIsUpdatedThroughUpdQNDoc() {
		// Reading the counter first shows that a report filed without a ticket leaves PRCount
		// unchanged and its Ticket attribute empty.
		String before=counter();
		String uid=uidOf(repPR("Draft", false));
		assertEquals("", QANavClient.attr(uid, "Ticket"));
		assertEquals(before, counter());

		// For a successful appPRComment, chkResp returns the server's plain success message as its
		// string.
		assertEquals("Comment added.", m_Rp.chkResp(m_Rp.appPRComment(uid, "seen again")).getString());
		assertTrue(m_Rp.chkResp(m_Rp.setExtTxt(uid, "ext <text>", "X-1", "2026-12-01")).isOK());
		assertTrue(m_Rp.chkResp(m_Rp.setRepStat(uid, "dr", "sb", "submitted by tool")).isOK());
		RsltXMLNode doc=QANavClient.doc(uid);
		RsltXMLNode cmnt=doc.getSubNodes("LogEntry").getNode(0);
		assertEquals("admin", cmnt.getAttrVal("Author").getString());
		assertEquals("seen again", cmnt.getText().getString());
		RsltXMLNode ext=doc.getSubNodes("ExtTxt").getNode(0);
		assertEquals("X-1", ext.getAttrVal("ExtID").getString());
		// Angle brackets in the external text are stored escaped.
		assertEquals("ext &lt;text&gt;", ext.getText().getString());
		// setRepStat takes the required current status "dr" and the new status "sb", so the draft
		// is now submitted.
		assertEquals("sb", doc.getAttrVal("ProbStat").getString());
	}

	/** Submitted (QNRprtr always sends a draft, so as a caller posts it): log entry, assignee, link to the test execution. */
	@Test
	void submittedReportIsAssignedAndLinkedToTheTestExecution() {
		// The developer is registered for product P, release 2.0, as in UpdQNDocIT, so the report
		// below is assigned to that developer.
		String prod=QANavClient.unique("P"), dev=QANavClient.addUser(QANavClient.unique("dev"), "G1", "sp");
		QANavClient.post("AdmUser", "QNA", "AddR", "User", dev, "Role", "ddev");
		QANavClient.post("AdmUser", "QNA", "AddP", "User", dev, "Prod", prod, "Rel", "2.0");
		String tcEx=QANavClient.storeDoc("<TCExec Appl=\""+prod+"\" Fctn=\"Print\" Cmpgn=\"C1\" Title=\"TC print\"/>");
		// The report names no product itself; Appl and Fctn are taken from the referenced test
		// execution.
		String uid=QANavClient.newReport("SoftRel", "2.0.1", "TCExUID", tcEx);
		RsltXMLNode doc=QANavClient.doc(uid);
		assertEquals(dev, doc.getAttrVal("Assignd").getString());
		assertEquals(prod, doc.getAttrVal("Appl").getString());
		assertEquals("Print", doc.getAttrVal("Fctn").getString());
		assertEquals("New Document", doc.getSubNodes("LogEntry").getNode(0).getAttrVal("Title").getString());
		assertEquals(tcEx, doc.getSubNodes("RefTCEx").getNode(0).getAttrVal("RefUID").getString());
		// The link runs both ways: the test execution gets a RefProbRep back to the report.
		assertEquals(uid, QANavClient.doc(tcEx).getSubNodes("RefProbRep").getNode(0).getAttrVal("RefUID").getString());
	}

	/** A file posted with the report (multipart RepPRBI) and one appended by appFile2Rep: on disk and in the document. */
	@Test
	void filesAreStoredOnDiskAndInTheReport(@TempDir Path p_Dir) throws Exception {
		// A multipart post straight to QNRepSrvc; rsltOf wraps the raw body so chkResp and getUID
		// can read it like a client answer.
		String uid=uidOf(rsltOf(QANavClient.postFile(QANavClient.ADMIN, QANavClient.ADMIN_PW, "QNRepSrvc", "rep.log",
				"first file".getBytes(), "QNA", "RepPRBI", "Author", "admin", "Title", "With file", "ProbStat", "dr",
				"FileDesc", "the log").body()));
		// The space in the file name checks how names are turned into files on disk.
		Path file=Files.writeString(p_Dir.resolve("trace 1.txt"), "second file");
		assertEquals("File appended successfully.", m_Rp.chkResp(m_Rp.appFile2Rep(uid, "a trace", file.toString())).getString());

		RsltXMLNodeLst files=QANavClient.doc(uid).getSubNodes("FileUpload");
		assertEquals(2, files.size());
		// Columns: the stored Name, the file name on disk, the description, the content; on disk
		// the second name's space becomes an underscore.
		String[][] exp={{"rep.log", "rep.log", "the log", "first file"}, {"trace 1.txt", "trace_1.txt", "a trace", "second file"}};
		for (int i=0; i<2; i++) {
			RsltXMLNode f=files.getNode(i);
			assertEquals(exp[i][0], f.getAttrVal("Name").getString());
			assertEquals(exp[i][2], f.getSubNodeVal("Desc").getString());
			// Each upload is stored under target/QANav/Upload, in a folder named by the
			// FileUpload's UID.
			assertEquals(exp[i][3], Files.readString(Path.of("target/QANav/Upload", f.getAttrVal("UID").getString(), exp[i][1])));
		}
	}

	/** Test executions: with a campaign (stored as test data) and its test-case entry, or from the posted values alone. */
	@Test
	void repTExecStoresTheExecutionAndRefTCExec() {
		// A campaign holds one TC entry referring to the test case; getFirstUIDByParent fetches
		// that entry's UID, which repTExec takes as its last argument.
		String tc=QANavClient.storeDoc("<TestCase Appl=\"WITA\" Fctn=\"Login\" Section=\"S1\" Title=\"TC login\"/>");
		String cmpgn=QANavClient.storeDoc("<Cmpgn Title=\"Campaign 1\"><TC RefUID=\""+tc+"\"/></Cmpgn>");
		String entry=QANavClient.xdb().getFirstUIDByParent("TC", cmpgn).getString();
		String ex=uidOf(m_Rp.repTExec("admin", cmpgn, "went fine", "12", true, "1.0", entry));
		RsltXMLNode doc=QANavClient.doc(ex);
		// Title and Section come from the test case, Cmpgn from the campaign title, and the true
		// flag is stored as ExCode "ok".
		assertEquals("TC login", doc.getAttrVal("Title").getString());
		assertEquals("S1", doc.getAttrVal("Section").getString());
		assertEquals("Campaign 1", doc.getAttrVal("Cmpgn").getString());
		assertEquals("ok", doc.getAttrVal("ExCode").getString());
		assertEquals("went fine", doc.getSubNodeVal("Comment").getString());
		// The campaign entry gets a RefTCExec back to the execution, carrying the posted duration
		// 12.
		RsltXMLNode ref=QANavClient.doc(entry).getSubNodes("RefTCExec").getNode(0);
		assertEquals(ex, ref.getAttrVal("RefUID").getString());
		assertEquals("12", ref.getAttrVal("ExcDur").getString());

		// The overload that takes every value itself; the stored DateTime joins the posted date
		// and time with a T.
		String ex2=uidOf(m_Rp.repTExec("WITA", "admin", "", "", "by hand", "2026-12-01", "5", "er", "Print", "", "", "S2", "3",
				"1.0", "", "09:30:00", "TC print"));
		assertEquals("TC print", QANavClient.attr(ex2, "Title"));
		assertEquals("2026-12-01T09:30:00", QANavClient.attr(ex2, "DateTime"));

		// The report takes its function, Login, from the referenced test execution.
		String pr=uidOf(m_Rp.repPRwTCEx("admin", "1.0", "System A", "Found in test", "ran it", "pass", "fail", "E1", "A", ex));
		assertEquals(ex, QANavClient.doc(pr).getSubNodes("RefTCEx").getNode(0).getAttrVal("RefUID").getString());
		assertEquals("Login", QANavClient.attr(pr, "Fctn"));
	}

	@Test
	void failuresAnswerRsltFailed() {
		// An unknown QNA fails and names the value it got.
		RsltString chk=m_Rp.chkResp(rsltOf(QANavClient.post("QNRepSrvc", "QNA", "Nope").body()));
		assertTrue(chk.notOK());
		assertEquals("Wrong QNA 'Nope'.", chk.getString());
		// The echoed value is HTML-escaped in the answer, "&" becoming "&amp;".
		assertTrue(QANavClient.post("QNRepSrvc", "QNA", "R&D").body().contains("Wrong QNA 'R&amp;D'."));
		// A report without Author fails with this prefix followed by the reason.
		chk=m_Rp.chkResp(rsltOf(QANavClient.post("QNRepSrvc", "QNA", "RepPRBI", "Title", "no author").body()));
		assertTrue(chk.notOK());
		assertTrue(chk.getString().startsWith("Reporting a Technical Report failed, reason: '"), chk.getString());
	}

	/**
	 * Wraps a raw response body so chkResp can read answers that were not sent through QNRprtr.
	 */
	private static RsltString rsltOf(String p_Body) {
		RsltString r=new RsltString(true);
		r.setString(p_Body);
		return r;
	}
}

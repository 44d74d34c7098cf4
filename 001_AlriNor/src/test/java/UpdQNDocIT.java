/*
 * Integration tests post document operations to UpdQNDoc, either directly as the administrator or
 * through a QNRprtr client logged in as the reporter. They read back the stored attributes, the
 * LogEntry and ProcLog children and the mails the server sent. users() creates three users once:
 * dev, supervisor and default developer of PROD, so new reports land with dev; rep, who writes
 * them; and other, a second assignee. mails() flattens every message to one address into subject
 * and body text for contains checks. chgReq stores change requests as XML so the status branches
 * for that document type can be driven directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.valtevex.QNservices.QNRprtr;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLBasics.RsltXMLNodeLst;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UpdQNDoc: the document operations as the pages and QNRprtr post them, and the status branches of
 * QNDocMan.hndlDocStat that assign and mail differently. Reports come from QNRepSrvc; the product's
 * supervisor/default developer (sp+ddev) is the one the code assigns them to.
 */
class UpdQNDocIT {
	/**
	 * A fresh product per run, so only these tests' reports reach dev.
	 */
	static final String PROD=QANavClient.unique("P");
	static String dev;
	static String rep;
	static String other;

	@BeforeAll
	static void users() {
		// All three users share one fresh group.
		String grp=QANavClient.unique("G");
		dev=QANavClient.addUser(QANavClient.unique("dev"), grp, "sp");
		rep=QANavClient.addUser(QANavClient.unique("rep"), grp, "tst");
		other=QANavClient.addUser(QANavClient.unique("oth"), grp, "dev");
		QANavClient.post("AdmUser", "QNA", "AddR", "User", dev, "Role", "ddev");
		// dev also gets dba, so dev is one user who has both sp and dba, the pair that assertSpDba
		// looks for.
		QANavClient.post("AdmUser", "QNA", "AddR", "User", dev, "Role", "dba");
		QANavClient.post("AdmUser", "QNA", "AddP", "User", dev, "Prod", PROD, "Rel", "1");
	}

	/** A submitted report of the test product by rep, assigned to dev. */
	static String report(String... p_NameVals) {
		// copyOf pads the four fixed fields with nulls up to the full length, then arraycopy fills
		// the tail; report("ProbStat", "dr") gives Author, rep, Appl, PROD, ProbStat, dr.
		String[] nv=Arrays.copyOf(new String[] {"Author", rep, "Appl", PROD}, 4+p_NameVals.length);
		System.arraycopy(p_NameVals, 0, nv, 4, p_NameVals.length);
		return QANavClient.newReport(nv);
	}

	/** Post to UpdQNDoc as the administrator; the answer. */
	static String upd(String... p_NameVals) {
		// Returns the body of the answer page.
		return QANavClient.post("UpdQNDoc", p_NameVals).body();
	}

	/** The client API other programs report through, logged in as rep. */
	static QNRprtr rprtr() {
		// Each call builds a new client logged in as rep with password pw.
		return new QNRprtr(QANavClient.BASE, rep, "pw");
	}

	static void assertOK(String p_Body, String p_Msg) {
		// Here the RsltOK paragraph must be empty and the message must appear elsewhere in the
		// body.
		assertTrue(p_Body.contains("<p id=\"RsltOK\"></p>") && p_Body.contains(p_Msg), p_Body);
	}

	static RsltXMLNodeLst kids(String p_UID, String p_Tag) {
		return QANavClient.doc(p_UID).getSubNodes(p_Tag);
	}

	static RsltXMLNode last(String p_UID, String p_Tag) {
		// Fails with the tag and UID named when the document has no such child, otherwise returns
		// the last one.
		RsltXMLNodeLst lst=kids(p_UID, p_Tag);
		assertFalse(lst.isEmpty(), p_Tag+" of "+p_UID);
		return lst.getNode(lst.size()-1);
	}

	/** Subject and text of every mail received for p_Addr (a user name: its mail address name@localhost). */
	static String mails(String p_Addr) {
		// A plain user name gets @localhost appended; a full address such as one read from Users
		// is used as it stands.
		return Arrays.toString(Arrays.stream(QANavClient.mailsTo(p_Addr.contains("@")?p_Addr:p_Addr+"@localhost")).map(m -> {
			try {
				return m.getSubject()+": "+GreenMailUtil.getBody(m);
			} catch (Exception excp) {
				// A message whose body cannot be read contributes an empty string instead of
				// failing the test.
				return "";
			}
		}).toArray());
	}

	/** A change request as CRRepBld stores it, in status p_Stat. */
	static String chgReq(String p_Stat, String p_Ticket) {
		// The status and ticket vary per call; the rest matches a change request from rep for
		// PROD.
		return QANavClient.storeDoc("<ChgReq Appl=\""+PROD+"\" Assignd=\""+rep+"\" Author=\""+rep+"\" CRStat=\""+p_Stat+"\""
				+" DateTime=\"2026-12-10T10:00:00\" SoftRel=\"1.0\" Ticket=\""+p_Ticket+"\" Title=\"More\" Type=\"Feature\">"
				+"<Desc>more of it</Desc></ChgReq>");
	}

	@Test
	void addCmnctFromQNRprtrLogsTheCommentAndMailsTheAssignee() {
		String uid=report();
		// This overload also passes an external ID and a time; the comment is logged as a LogEntry
		// with rep as author.
		assertOK(rprtr().appPRComment(uid, "Seen again", "X-7", "2026-12-10T11:00").getString(), "Comment added.");
		RsltXMLNode log=last(uid, "LogEntry");
		assertEquals("Comment", log.getAttrVal("Title").getString());
		assertEquals(rep, log.getAttrVal("Author").getString());
		assertEquals("X-7", log.getAttrVal("ExtID").getString());
		assertEquals("Seen again", log.getText().getString());
		// The report's assignee, dev, is mailed with the ticket in the subject.
		assertTrue(mails(dev).contains("QANav: comment added to "+QANavClient.attr(uid, "Ticket")), mails(dev));
	}

	@Test
	void appFileFromQNRprtrStoresTheFileAndMailsTheAssignee() throws Exception {
		String uid=report();
		Path src=Files.createTempDirectory("qanav").resolve("trace.log");
		Files.writeString(src, "line 1");
		assertOK(rprtr().appFile2Rep(uid, "the trace", src.toString()).getString(), "File appended successfully.");
		RsltXMLNode file=last(uid, "FileUpload");
		assertEquals("trace.log", file.getAttrVal("Name").getString());
		assertEquals(rep, file.getAttrVal("Author").getString());
		assertEquals("the trace", file.getSubNodeVal("Desc").getString());
		// The file lies under the FileUpload's UID folder, named by its TName attribute.
		Path stored=Path.of("target/QANav/Upload", file.getAttrVal("UID").getString(), file.getAttrVal("TName").getString());
		assertEquals("line 1", Files.readString(stored));
		assertEquals("File 'trace.log' appended.", last(uid, "LogEntry").getText().getString());
		assertTrue(mails(dev).contains("QANav: file added to report "+QANavClient.attr(uid, "Ticket")), mails(dev));
	}

	@Test
	void appFileToAnUnknownDocumentFails() {
		// Multipart post as rep to a UID that does not exist.
		String body=QANavClient.postFile(rep, "pw", "UpdQNDoc", "x.txt", "x".getBytes(), "QNA", "AppFile", "UID", "NoSuchDoc",
				"DocType", "ProbReport", "Author", rep, "FileDesc", "d").body();
		assertTrue(body.contains("<p id=\"RsltFailed\">"), body);
	}

	@Test
	void assignSetsAssigneeLogsAndMails() {
		String uid=report();
		// Assignee is the new owner; User is who acts and appears in the log text.
		assertOK(upd("QNA", "Assign", "UID", uid, "DocType", "ProbReport", "Assignee", other, "User", dev),
				"Report assigned to '"+other+"'.");
		assertEquals(other, QANavClient.attr(uid, "Assignd"));
		RsltXMLNode log=last(uid, "ProcLog");
		assertEquals(other, log.getAttrVal("Assignd").getString());
		assertEquals("Assigned to '"+other+"' by "+dev+".", log.getText().getString());
		assertTrue(mails(other).contains("QANav: technical report "+QANavClient.attr(uid, "Ticket")+" assigned to you"),
				mails(other));
	}

	@Test
	void assignLstAssignsEveryListedReport() {
		String uid1=report();
		String uid2=report();
		// Lines is 3, but Line1 is empty and skipped, so the message counts 2 reports.
		assertOK(upd("QNA", "AssignLst", "DocType", "ProbReport", "Val1", other, "Author", dev, "Stat", "as", "Lines", "3",
				"Line0", uid1, "Line1", "", "Line2", uid2), "Report assigned to '"+other+"'. (2)");
		for (String uid : new String[] {uid1, uid2}) {
			assertEquals(other, QANavClient.attr(uid, "Assignd"));
			assertEquals("as", QANavClient.attr(uid, "ProbStat"));
		}
	}

	@Test
	void closeUnassignsAndClosesTheFix() {
		String uid=report();
		// A fix document and a RefFix to it are added straight into the store so Close has a fix
		// to close.
		String fix=QANavClient.storeDoc("<Fix Appl=\""+PROD+"\" FixStat=\"sb\" Title=\"the fix\"/>");
		RsltXMLNode ref=new RsltXMLNode("RefFix");
		ref.addAttribute("RefUID", fix);
		ref.addAttribute("Title", "the fix");
		ref.addAttribute("FixStat", "sb");
		assertTrue(QANavClient.xdb().appSubTree(uid, ref, false).isOK());
		assertOK(upd("QNA", "Close", "UID", uid, "DocType", "ProbReport", "User", dev), "Report closed.");
		assertEquals("cl", QANavClient.attr(uid, "ProbStat"));
		// Closing clears the assignee.
		assertEquals("", QANavClient.attr(uid, "Assignd"));
		// Closing the report also closes its fix and the reference to it.
		assertEquals("cl", QANavClient.attr(fix, "FixStat"));
		assertEquals("cl", last(uid, "RefFix").getAttrVal("FixStat").getString());
		assertEquals("Status changed to 'closed' by "+dev+".", last(uid, "ProcLog").getText().getString());
	}

	@Test
	void deleteRemovesTheDocument() {
		String uid=report();
		assertOK(upd("QNA", "Delete", "UID", uid, "DocType", "ProbReport"), "Document deleted.");
		// After the delete, looking up the UID no longer succeeds.
		assertFalse(QANavClient.doc(uid).isOK());
	}

	@Test
	void delPRLstDeletesOnlyReportsInTheGivenStatus() {
		String draft=report("ProbStat", "dr");
		String sub=report();
		// Only the draft is in CurrStat "dr"; the submitted report is skipped and kept.
		assertOK(upd("QNA", "DelPRLst", "DocType", "ProbReport", "CurrStat", "dr", "Lines", "2", "Line0", draft, "Line1", sub),
				"1 document(s) processed.");
		assertFalse(QANavClient.doc(draft).isOK());
		assertTrue(QANavClient.doc(sub).isOK());
	}

	@Test
	void setCRSetsFlagAndNumber() {
		String uid=report();
		// dlIsCR and dlCRNum are stored as IsCR and CRNum.
		assertOK(upd("QNA", "SetCR", "UID", uid, "DocType", "ProbReport", "dlIsCR", "yes", "dlCRNum", "4711"), "Change request set.");
		assertEquals("yes", QANavClient.attr(uid, "IsCR"));
		assertEquals("4711", QANavClient.attr(uid, "CRNum"));
	}

	@Test
	void setEstSetsTheDateAndLeavesEvaluation() {
		String uid=report();
		// First moves the report to evaluation; this answer is not checked.
		upd("QNA", "SetRStat", "UID", uid, "DocType", "ProbReport", "Stat", "ev", "User", dev);
		assertOK(upd("QNA", "SetEst", "UID", uid, "DocType", "ProbReport", "Stat", "es", "Author", dev, "EstDate", "2027-01-15"),
				"Status set to 'estimated'.");
		assertEquals("2027-01-15", QANavClient.attr(uid, "EstDate"));
		assertEquals("es", QANavClient.attr(uid, "ProbStat"));
		assertTrue(kids(uid, "ProcLog").stream().anyMatch(l -> l.getText().getString().equals("Estimated date set to 2027-01-15.")));
	}

	@Test
	void setExtTxtReplacesTheExternalText() {
		String uid=report();
		rprtr().setExtTxt(uid, "first", "E1", "2026-12-01T10:00");
		// The second call replaces the first text, and the answer names the notified assignee.
		assertOK(rprtr().setExtTxt(uid, "second", "E2", "2026-12-02T10:00").getString(), "Notification sent to "+dev+".");
		RsltXMLNodeLst ext=kids(uid, "ExtTxt");
		assertEquals(1, ext.size());
		assertEquals("second", ext.getNode(0).getText().getString());
		assertEquals("E2", ext.getNode(0).getAttrVal("ExtID").getString());
		assertTrue(mails(dev).contains("QANav: external text of "+QANavClient.attr(uid, "Ticket")+" changed"), mails(dev));
	}

	@Test
	void setFixTstSetsDateAndSystem() {
		String uid=report();
		assertOK(upd("QNA", "SetFixTst", "UID", uid, "DocType", "ProbReport", "FixTstDate", "2027-02-01", "FixTstSys", "T2"),
				"Fix test set.");
		assertEquals("2027-02-01", QANavClient.attr(uid, "FixTstDate"));
		assertEquals("T2", QANavClient.attr(uid, "FixTstSys"));
	}

	@Test
	void setPrioSetsAndLogsThePriority() {
		String uid=report();
		// Prio "2" is shown as 'high' in the answer and in the log.
		assertOK(upd("QNA", "SetPrio", "UID", uid, "DocType", "ProbReport", "Prio", "2", "User", dev), "Priority set to 'high'.");
		assertEquals("2", QANavClient.attr(uid, "Prio"));
		assertEquals("Priority set to 'high' by "+dev+".", last(uid, "ProcLog").getText().getString());
	}

	/** A report assigned to other, set by other to p_Stat: the code assigns it to the product's sp+ddev, dev. */
	static String setBackToDev(String p_Stat, String p_Label) {
		// other assigns the report to itself and then sets the status; the checks show the report
		// goes back to dev.
		String uid=report();
		upd("QNA", "Assign", "UID", uid, "DocType", "ProbReport", "Assignee", other, "User", other);
		assertOK(upd("QNA", "SetRStat", "UID", uid, "DocType", "ProbReport", "Stat", p_Stat, "User", other),
				"Status set to '"+p_Label+"'.");
		assertEquals(p_Stat, QANavClient.attr(uid, "ProbStat"));
		assertEquals(dev, QANavClient.attr(uid, "Assignd"));
		return uid;
	}

	@Test
	void setRStatReadyForTestAssignsTheProductSupervisor() {
		String uid=setBackToDev("rt", "ready for test");
		assertEquals("rt", last(uid, "ProcLog").getAttrVal("NStat").getString());
	}

	@Test
	void setRStatWChkSetsStatusAndLogsTheMessage() {
		String uid=report();
		// "sb,ev" lists the allowed current statuses; the report is in "sb", so the change goes
		// through and the message is logged as a LogEntry by rep.
		assertOK(rprtr().setRepStat(uid, "sb,ev", "ev", "checked outside").getString(), "Status set to 'evaluation'.");
		assertEquals("ev", QANavClient.attr(uid, "ProbStat"));
		RsltXMLNode log=last(uid, "LogEntry");
		assertEquals("checked outside", log.getText().getString());
		assertEquals(rep, log.getAttrVal("Author").getString());
	}

	@Test
	void setRStatWChkRefusesAWrongCurrentStatus() {
		String uid=report();
		// "sb" is not among "rt,ts", so the call fails and the status stays "sb".
		String body=rprtr().setRepStat(uid, "rt,ts", "cl", "m").getString();
		assertTrue(body.contains("<p id=\"RsltFailed\">") && body.contains("Document not in required status"), body);
		assertEquals("sb", QANavClient.attr(uid, "ProbStat"));
	}

	@Test
	void subPRLstSubmitsDraftsWithANewTicket() {
		String draft=report("ProbStat", "dr");
		String sub=report();
		String ticket=QANavClient.attr(sub, "Ticket");
		assertOK(upd("QNA", "SubPRLst", "DocType", "ProbReport", "CurrStat", "dr", "Author", rep, "Lines", "2", "Line0", draft,
				"Line1", sub), "1 document(s) processed.");
		assertEquals("sb", QANavClient.attr(draft, "ProbStat"));
		// The draft was submitted after sub was filed, so its new ticket is numerically higher.
		assertTrue(Long.parseLong(QANavClient.attr(draft, "Ticket"))>Long.parseLong(ticket));
		assertEquals("sb", last(draft, "ProcLog").getAttrVal("NStat").getString());
		// The submitted report was not in "dr" and keeps its ticket.
		assertEquals(ticket, QANavClient.attr(sub, "Ticket"));
	}

	@Test
	void aRequestThatFailsReleasesItsConnection() {
		// Counts the database sessions of QANuser before the failing requests.
		int before=QANavClient.rows("information_schema.PROCESSLIST", "ID", "WHERE USER='QANuser'").size();
		for (int i=0; i<3; ++i)
			upd("QNA", "DelPRLst", "DocType", "ProbReport", "CurrStat", "dr", "Lines", "x");
		// Fewer than three new sessions shows that the failed requests do not each leave a
		// connection open.
		assertTrue(QANavClient.rows("information_schema.PROCESSLIST", "ID", "WHERE USER='QANuser'").size()-before<3);
	}

	@Test
	void unknownQNAIsRefused() {
		String body=upd("QNA", "NoSuchThing", "UID", "x");
		assertTrue(body.contains("<p id=\"RsltFailed\">") && body.contains("Wrong QNA: the request is not known."), body);
	}

	@Test
	void rejectAssignsByDocTypeAndMailsTheAssignee() {
		String uid=setBackToDev("rj", "rejected");
		String mails=mails(dev);
		// dev gets the rejection mail with the report's ticket in its text.
		assertTrue(mails.contains("QANav: report rejected") && mails.contains("Report "+QANavClient.attr(uid, "Ticket")+" was rejected."), mails);
		String ticket=QANavClient.unique("CR");
		String cr=chgReq("baEst", ticket);
		// A change request rejected by rep from "baEst" is assigned by document type, not to dev
		// as the report was.
		assertOK(upd("QNA", "SetRStat", "UID", cr, "DocType", "ChgReq", "Stat", "rj", "User", rep), "Status set to 'rejected'.");
		assertEquals("rj", QANavClient.attr(cr, "CRStat"));
		String assgn=QANavClient.attr(cr, "Assignd");
		// The new assignee has both sp and dba.
		assertSpDba(assgn);
		// The assignee's mail address comes from the Users table instead of the name@localhost
		// form.
		String addr=QANavClient.rows("Users", "Mail", "WHERE Name='"+assgn+"'").getCell(0, 0);
		assertTrue(mails(addr).contains("Report "+ticket+" was rejected."), mails(addr));
	}

	static void assertSpDba(String p_User) {
		// Exactly two rows means the user holds both roles.
		assertEquals(2, QANavClient.rows("UserRoles", "Role", "WHERE Name='"+p_User+"' AND Role IN ('sp','dba')").size(), p_User);
	}

	@Test
	void commentRequestGoesToTheAuthorAndTheResponseBack() {
		String uid=report();
		// Evaluation first; then the comment request hands the report to its author rep and
		// records dev as Reqstr.
		upd("QNA", "SetRStat", "UID", uid, "DocType", "ProbReport", "Stat", "ev", "User", dev);
		assertOK(upd("QNA", "SetRStat", "UID", uid, "DocType", "ProbReport", "Stat", "cr", "User", dev), "Comment requested.");
		assertEquals("cr", QANavClient.attr(uid, "ProbStat"));
		assertEquals(rep, QANavClient.attr(uid, "Assignd"));
		assertEquals(dev, QANavClient.attr(uid, "Reqstr"));
		assertTrue(mails(rep).contains("QANav: comment requested"), mails(rep));
		// A response with Stat "rg" returns the report to evaluation and to the requester, and
		// clears Reqstr.
		assertOK(upd("QNA", "AddCmnct", "UID", uid, "DocType", "ProbReport", "Author", rep, "CmnctTitle", "Answer",
				"TxtCmnct", "It happens daily.", "Stat", "rg"), "Status set to 'response given'.");
		assertEquals("ev", QANavClient.attr(uid, "ProbStat"));
		assertEquals(dev, QANavClient.attr(uid, "Assignd"));
		assertEquals("", QANavClient.attr(uid, "Reqstr"));
		assertTrue(mails(dev).contains("QANav: response given"), mails(dev));
		assertTrue(kids(uid, "ProcLog").stream().anyMatch(l -> l.getText().getString().equals("Response given by "+rep+".")));
	}

	@Test
	void reopenChgReqAssignsACRSupervisor() {
		String uid=chgReq("cl", QANavClient.unique("CR"));
		// Reopening a closed change request assigns a user with sp and dba and logs that assignee.
		assertOK(upd("QNA", "SetRStat", "UID", uid, "DocType", "ChgReq", "Stat", "re", "User", rep), "Status set to 'reopened'.");
		assertEquals("re", QANavClient.attr(uid, "CRStat"));
		String assgn=QANavClient.attr(uid, "Assignd");
		assertSpDba(assgn);
		assertEquals(assgn, last(uid, "ProcLog").getAttrVal("Assignd").getString());
	}
}

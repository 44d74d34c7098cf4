/*
 * Drives the user administration servlet over HTTP, as the admin or as ordinary users. Each
 * outcome is checked three ways: the answer text, the rows in the user, role, product, group and
 * system tables, and whether Basic login to a test servlet then succeeds (200) or is refused
 * (401). Every test builds its names with QANavClient.unique, so repeated runs against one
 * database do not collide. Mails are read from the shared GreenMail server, which keeps every
 * message of the run, so error mails are counted against a baseline.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

/** AdmUser: users, roles, groups, products, releases, systems and branches; the login with the stored passwords. */
class AdmUserIT {

	/** Post an AdmUser request as p_User and check that the answer contains p_Expct. */
	private static void adm(String p_User, String p_PW, String p_Expct, String... p_NameVals) {
		// The answer body doubles as the assertion message, so a failing check shows what the
		// server said. The match is a plain substring test, so any HTML escaping in the answer
		// must be written into p_Expct.
		String body=QANavClient.postAs(p_User, p_PW, "AdmUser", p_NameVals).body();
		assertTrue(body.contains(p_Expct), body);
	}

	/**
	 * Counts matching rows by selecting only the Name column. p_Where is pasted after WHERE as it
	 * stands, so callers quote values themselves; zero means no match, which several tests use to
	 * prove a delete.
	 */
	private static int count(String p_Table, String p_Where) {
		return QANavClient.rows(p_Table, "Name", "WHERE "+p_Where).size();
	}

	/** The error notes AdmUser mailed to the administrator so far. */
	private static long errMails() {
		// Counts every error note received so far in the run. A message whose subject cannot be
		// read counts as no match instead of failing the stream.
		return java.util.Arrays.stream(QANavClient.MAIL.getReceivedMessages()).filter(m -> {
			try {
				return m.getSubject().equals("QANav error at "+QANavClient.BASE+"AdmUser");
			} catch (Exception excp) {
				return false;
			}
		}).count();
	}

	/**
	 * Only the status is used: the tests read 200 as credentials accepted and 401 as refused.
	 */
	private static int login(String p_User, String p_PW) {
		return QANavClient.get(p_User, p_PW, "TstSrvl").statusCode();
	}

	/** The text of the first part of a message with the given content type. */
	private static String part(MimeMessage p_Msg, String p_Type) throws Exception {
		// Assumes the message content is multipart, otherwise the cast fails. Parts are scanned in
		// order and the first matching MIME type wins; an empty string means none matched.
		MimeMultipart mp=(MimeMultipart)p_Msg.getContent();
		for (int i=0; i<mp.getCount(); i++)
			if (mp.getBodyPart(i).isMimeType(p_Type))
				return (String)mp.getBodyPart(i).getContent();
		return "";
	}

	/**
	 * The stored password must have the shape 32 hex digits, the literal $20000$, then 64 hex
	 * digits, so a password stored as given would fail. The new user with role sp then adds a
	 * system whose name holds an ampersand. The answer shows it escaped as &amp;, while the
	 * Systems row keeps the raw '&'.
	 */
	@Test
	void addedUserLogsInWithItsPasswordAndRoles() {
		String user=QANavClient.unique("au"), sys=QANavClient.unique("sys");
		adm("admin", "QANavAdmin1", "User '"+user+"' added to user list.", "QNA", "AddU", "User", user, "PW", "secret1",
				"Mail", "", "UGroup", "grpA", "Role", "sp", "Prod", "WITA", "Rel", "2.0");
		String pw=QANavClient.rows("Users", "PW", "WHERE Name='"+user+"' AND UGroup='grpA'").getCell(0, 0);
		assertTrue(pw.matches("\\p{XDigit}{32}\\$20000\\$\\p{XDigit}{64}"), "salted, not "+pw);
		assertEquals(1, count("UserRoles", "Name='"+user+"' AND Role='sp'"));
		assertEquals(1, count("UserProds", "Name='"+user+"' AND Prod='WITA' AND Rel='2.0'"));
		assertEquals(200, login(user, "secret1"));
		assertEquals(401, login(user, "secret2"));
		adm(user, "secret1", "'R&amp;D "+sys+"' added to Systems.", "QNA", "AddSys", "Sys", "R&D "+sys);
		assertEquals(1, count("Systems", "Name='R&D "+sys+"'"));
	}

	/**
	 * Carriage returns are stripped from the plain part, so the two-line expectation matches
	 * whatever line ends the mailer used. The plain part must carry no HTML paragraphs, while the
	 * HTML part wraps each line in <p>.
	 */
	@Test
	void newUserGetsMailWithPlainAndHtmlParts() throws Exception {
		String user=QANavClient.unique("mu");
		adm("admin", "QANavAdmin1", "A notification note has been sent to the user.", "QNA", "AddU", "User", user, "PW", "pw9",
				"Mail", user+"@localhost", "Role", "tst");
		MimeMessage[] mails=QANavClient.mailsTo(user+"@localhost");
		assertEquals(1, mails.length);
		assertEquals("QANav: your new account", mails[0].getSubject());
		String plain=part(mails[0], "text/plain").replace("\r", ""), html=part(mails[0], "text/html");
		assertTrue(plain.contains("Your user ID: "+user+"\nYour password: pw9"), plain);
		assertFalse(plain.contains("<p>"), plain);
		assertTrue(html.contains("<p>Your password: pw9</p>"), html);
	}

	/**
	 * Follows the account flow end to end. The mail's plain text must point at the Admin/ page and
	 * the home page must link to it. That page's form, rebuilt by PagesIT.formOf with only PW
	 * changed, must be accepted by AdmUser, so that the new password then logs in.
	 */
	@Test
	void newUserFollowsTheMailsLinksAndSetsThePasswordOnTheAccountPage() throws Exception {
		String user=QANavClient.addUser(QANavClient.unique("lu"), "grpA", "tst");
		String plain=part(QANavClient.mailsTo(user+"@localhost")[0], "text/plain");
		assertTrue(plain.contains(QANavClient.BASE+"Admin/") && QANavClient.get(user, "pw", "").body().contains("<a href=\"Admin/\">"), plain);
		String page=QANavClient.get(user, "pw", "Admin/").body();
		assertTrue(page.contains("<form method=\"post\" action=\"../AdmUser\">") && page.contains("<option>SetPW</option>"), page);
		adm(user, "pw", "The password for user '"+user+"' was updated.", PagesIT.formOf(page, "PW", "mine3"));
		assertEquals(200, login(user, "mine3"));
	}

	/**
	 * A plain user with role tst changes its own password, group and mail. The old password is
	 * then refused, which shows SetPW replaces the password rather than adding one. After DelU the
	 * sum of Users and UserRoles rows must be zero, so both tables are cleared.
	 */
	@Test
	void setPwGrpMailByTheUserAndDelU() {
		String user=QANavClient.addUser(QANavClient.unique("su"), "grpA", "tst");
		adm(user, "pw", "The password for user '"+user+"' was updated.", "QNA", "SetPW", "User", user, "PW", "neu2");
		assertEquals(401, login(user, "pw"));
		assertEquals(200, login(user, "neu2"));
		adm(user, "neu2", "was updated.", "QNA", "SetGrp", "User", user, "UGroup", "grpB");
		adm(user, "neu2", "was updated.", "QNA", "SetMail", "User", user, "Mail", "x@localhost");
		assertEquals(1, count("Users", "Name='"+user+"' AND UGroup='grpB' AND Mail='x@localhost'"));
		adm("admin", "QANavAdmin1", "User '"+user+"' was deleted.", "QNA", "DelU", "User", user);
		assertEquals(401, login(user, "neu2"));
		assertEquals(0, count("Users", "Name='"+user+"'")+count("UserRoles", "Name='"+user+"'"));
	}

	/**
	 * The baseline is taken first because other tests in the run may also produce error mails.
	 * Each of the two refused requests must add exactly one. Neither may change data: no product
	 * row appears, and the other user still logs in with its old password.
	 */
	@Test
	void nonAdministratorIsRefusedAndAdminIsMailed() {
		String user=QANavClient.addUser(QANavClient.unique("nu"), "grpA", "tst"), other=QANavClient.addUser(QANavClient.unique("ou"), "grpA", "tst");
		String prod=QANavClient.unique("np");
		long errMails=errMails();
		adm(user, "pw", "You are not authorized to execute this task.", "QNA", "AddProd", "Prod", prod);
		adm(user, "pw", "Transaction is in error.", "QNA", "SetPW", "User", other, "PW", "x");
		assertEquals(0, count("Prods", "Name='"+prod+"'"));
		assertEquals(200, login(other, "pw"));
		assertEquals(errMails+2, errMails());
	}

	/**
	 * A second AddU for an existing name is rejected and leaves the first password in place, as
	 * the login with "pw" shows.
	 */
	@Test
	void duplicateUserAnswersEntryExists() {
		String user=QANavClient.addUser(QANavClient.unique("du"), "grpA", "tst");
		adm("admin", "QANavAdmin1", "The entry already exists.", "QNA", "AddU", "User", user, "PW", "other", "Mail", "");
		assertEquals(200, login(user, "pw"));
	}

	/**
	 * The product link is keyed by product and release, so DelP must pass the same release 3.1
	 * that AddP stored.
	 */
	@Test
	void addDelRoleAndProductOfUser() {
		String user=QANavClient.addUser(QANavClient.unique("ru"), "grpA", "tst");
		adm("admin", "QANavAdmin1", "Role 'dev' added to user '"+user+"'.", "QNA", "AddR", "User", user, "Role", "dev");
		adm("admin", "QANavAdmin1", "Product 'WITA' added to user '"+user+"'.", "QNA", "AddP", "User", user, "Prod", "WITA", "Rel", "3.1");
		assertEquals(1, count("UserRoles", "Name='"+user+"' AND Role='dev'"));
		assertEquals(1, count("UserProds", "Name='"+user+"' AND Prod='WITA' AND Rel='3.1'"));
		adm("admin", "QANavAdmin1", "Role 'dev' was deleted for user '"+user+"'.", "QNA", "DelR", "User", user, "Role", "dev");
		adm("admin", "QANavAdmin1", "Product 'WITA' was deleted for user '"+user+"'.", "QNA", "DelP", "User", user, "Prod", "WITA", "Rel", "3.1");
		assertEquals(0, count("UserRoles", "Name='"+user+"' AND Role='dev'")+count("UserProds", "Name='"+user+"'"));
	}

	@Test
	void addDelGroup() {
		String grp=QANavClient.unique("g");
		adm("admin", "QANavAdmin1", "Group '"+grp+"' added to Groups.", "QNA", "AddGrp", "Grp", grp);
		assertEquals(1, count("UGroups", "Name='"+grp+"'"));
		adm("admin", "QANavAdmin1", "Group '"+grp+"' was deleted.", "QNA", "DelGrp", "Grp", grp);
		assertEquals(0, count("UGroups", "Name='"+grp+"'"));
	}

	/**
	 * The release is deleted before its product. The final sum over Prods and ProdRels must be
	 * zero, so no release row outlives the product.
	 */
	@Test
	void addDelProductAndRelease() {
		String prod=QANavClient.unique("p");
		adm("admin", "QANavAdmin1", "Product '"+prod+"' added to Products.", "QNA", "AddProd", "Prod", prod);
		adm("admin", "QANavAdmin1", "Release '4.0' added to Releases.", "QNA", "AddRel", "Prod", prod, "Rel", "4.0");
		assertEquals(1, count("Prods", "Name='"+prod+"'"));
		assertEquals(1, QANavClient.rows("ProdRels", "Rel", "WHERE Prod='"+prod+"' AND Rel='4.0'").size());
		adm("admin", "QANavAdmin1", "Release '4.0' was deleted.", "QNA", "DelRel", "Prod", prod, "Rel", "4.0");
		adm("admin", "QANavAdmin1", "Product '"+prod+"' was deleted.", "QNA", "DelProd", "Prod", prod);
		assertEquals(0, count("Prods", "Name='"+prod+"'")+QANavClient.rows("ProdRels", "Rel", "WHERE Prod='"+prod+"'").size());
	}

	/**
	 * Branches are DataLst rows named DevBranch with the branch as Val, so the first sum of 2
	 * means one system row plus one branch row. DelBrnch takes the branch in the field Val, not
	 * Brnch.
	 */
	@Test
	void addDelSystemAndBranch() {
		String sys=QANavClient.unique("s"), brnch=QANavClient.unique("b");
		adm("admin", "QANavAdmin1", "'"+sys+"' added to Systems.", "QNA", "AddSys", "Sys", sys);
		adm("admin", "QANavAdmin1", "Branch '"+brnch+"' added.", "QNA", "AddBrnch", "Brnch", brnch);
		assertEquals(2, count("Systems", "Name='"+sys+"'")+count("DataLst", "Name='DevBranch' AND Val='"+brnch+"'"));
		adm("admin", "QANavAdmin1", "System '"+sys+"' was deleted.", "QNA", "DelSys", "Sys", sys);
		adm("admin", "QANavAdmin1", "Branch '"+brnch+"' was deleted.", "QNA", "DelBrnch", "Val", brnch);
		assertEquals(0, count("Systems", "Name='"+sys+"'")+count("DataLst", "Name='DevBranch' AND Val='"+brnch+"'"));
	}
}

/*
 * Calls the look-up servlet with a request name and one value, then compares the trimmed answer,
 * often exactly. Two answer shapes appear: value lists wrapped in <p>{"response": ...}</p> with
 * isOK and vals, and URL look-ups as a bare object with isOK and msg. In that object, msg holds
 * either a page path or an error text. Test data comes from AdmUser, from the report service, or
 * is stored straight into XMLDB.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** AjxDocInfo: the pages' look-ups answer from the stored data. */
class AjxDocInfoIT {

	/**
	 * Both values go into the query string unencoded, so they must stay free of characters such as
	 * & or spaces. Trimming keeps surrounding white space from spoiling exact comparisons.
	 */
	private static String ask(String p_QNA, String p_Val) {
		return QANavClient.get("AjxDocInfo?QNA="+p_QNA+"&Val="+p_Val).body().trim();
	}

	/**
	 * A user with role dev is confirmed to exist, yet the assignee list, asked for role dev and
	 * for no role, must still end in an empty lst array.
	 */
	@Test
	void getAssgnLstIsCappedAtTheLicence() {
		String user=QANavClient.addUser(QANavClient.unique("ajxDev"), "", "dev");
		assertEquals(1, QANavClient.rows("UserRoles", "Name", "WHERE Name='"+user+"' AND Role='dev'").getRowNum());
		assertTrue(ask("GetAssgnLst", "dev").endsWith("\"lst\": []}}</p>"), ask("GetAssgnLst", "dev"));
		assertTrue(ask("GetAssgnLst", "").endsWith("\"lst\": []}}</p>"), ask("GetAssgnLst", ""));
	}

	/**
	 * Branches are added with suffix A and then B; the answer must list B before A.
	 */
	@Test
	void getDBDataLstAnswersTheBranchesDescending() {
		String brnch=QANavClient.unique("ajxBr");
		assertTrue(QANavClient.post("AdmUser", "QNA", "AddBrnch", "Brnch", brnch+"A").body().contains("added"));
		assertTrue(QANavClient.post("AdmUser", "QNA", "AddBrnch", "Brnch", brnch+"B").body().contains("added"));
		String json=ask("GetDBDataLst", "DevBranch");
		assertTrue(json.startsWith("<p>{\"response\":{\"isOK\" : \"true\", \"vals\": ["), json);
		assertTrue(json.contains("\""+brnch+"B\", \""+brnch+"A\""), json);
	}

	/**
	 * Releases come back in descending string order, not numeric order. "2.0" sorts above "10.0"
	 * because '2' is after '1', and "10.0" above "1.0" because '0' is after '.'.
	 */
	@Test
	void getVers4ApplAnswersTheProductsReleasesDescending() {
		String prod=QANavClient.unique("ajxProd");
		QANavClient.post("AdmUser", "QNA", "AddProd", "Prod", prod);
		for (String rel : new String[] {"1.0", "2.0", "10.0"})
			assertTrue(QANavClient.post("AdmUser", "QNA", "AddRel", "Prod", prod, "Rel", rel).body().contains(rel));
		assertEquals("<p>{\"response\":{\"isOK\" : \"true\", \"vals\": [\"2.0\", \"10.0\", \"1.0\"]}}</p>", ask("GetVers4Appl", prod));
	}

	/**
	 * vals holds UID, ticket, title and status in that order. An x before the ticket gives a
	 * ticket no document has, which must answer isOK false.
	 */
	@Test
	void getTRInfoByTicketAnswersTheReport() {
		String uid=QANavClient.newReport();
		String ticket=QANavClient.attr(uid, "Ticket");
		String stat=QANavClient.attr(uid, "ProbStat");
		assertFalse(stat.isEmpty());
		assertEquals("<p>{\"response\":{\"isOK\" : \"true\", \"vals\": [\""+uid+"\", \""+ticket+"\", \""
				+QANavClient.attr(uid, "Title")+"\", \""+stat+"\"]}}</p>", ask("GetTRInfoByTicket", ticket));
		assertEquals("<p>{\"response\":{\"isOK\" : \"false\", \"vals\": [\"Document not found.\"]}}</p>",
				ask("GetTRInfoByTicket", "x"+ticket));
	}

	/**
	 * Sets up a report with an external ID, a change request with its own external ID and a
	 * nanoTime ticket that refers back to the report, and a campaign. GetURLbyExtID finds only
	 * reports and GetURL4CRbyExtID only change requests; each answers ExtID not found for the
	 * other kind. Ticket and UID look-ups find either kind, and a campaign gets the generic
	 * document viewer.
	 */
	@Test
	void getURLsPointToTheDocumentsPage() {
		String extTR=QANavClient.unique("ExtTR"), extCR=QANavClient.unique("ExtCR"), crTicket=String.valueOf(System.nanoTime());
		String tr=QANavClient.newReport("ExtID", extTR);
		String trTicket=QANavClient.attr(tr, "Ticket");
		String cr=QANavClient.storeDoc("<ChgReq Author=\"admin\" Appl=\"WITA\" CRStat=\"nw\" DateTime=\"2026-12-10T10:00:00\" ExtID=\""
				+extCR+"\" ExtSource=\"Ext\" Prio=\"2\" Ticket=\""+crTicket+"\" Title=\"A change\" Type=\"Feature\"><Desc>more</Desc>"
				+"<RefProbRep RefUID=\""+tr+"\" Ticket=\""+trTicket+"\" Title=\"Report\" ProbStat=\"sb\"/></ChgReq>");
		String cmpgn=QANavClient.storeDoc("<Cmpgn Title=\"Campaign\"/>");
		String okTR="{ \"isOK\" : \"true\", \"msg\" : \"VTRFr.jsp?QNA=ViewTR&UID="+tr+"\" }";
		String okCR="{ \"isOK\" : \"true\", \"msg\" : \"VCRRepFr.jsp?QNA=ViewCR&UID="+cr+"\" }";
		String notFound="{ \"isOK\" : \"false\", \"msg\" : \"Document not found.\" }";
		String extNotFound="{ \"isOK\" : \"false\", \"msg\" : \"ExtID not found.\" }";
		assertEquals(okTR, ask("GetURLbyExtID", extTR));
		assertEquals(extNotFound, ask("GetURLbyExtID", extCR));
		assertEquals(okCR, ask("GetURL4CRbyExtID", extCR));
		assertEquals(extNotFound, ask("GetURL4CRbyExtID", extTR));
		assertEquals(okTR, ask("GetURLbyTicket", trTicket));
		assertEquals(okCR, ask("GetURLbyTicket", crTicket));
		assertEquals(notFound, ask("GetURLbyTicket", "x"+crTicket));
		assertEquals(okTR, ask("GetURLbyUID", tr));
		assertEquals("{ \"isOK\" : \"true\", \"msg\" : \"VQANavDoc?QNA=ViewDoc&UID="+cmpgn+"\" }", ask("GetURLbyUID", cmpgn));
		assertEquals(notFound, ask("GetURLbyUID", "x"+cmpgn));
	}

	/**
	 * An unknown QNA gets isOK false with a fixed message, not an error page.
	 */
	@Test
	void anUnknownRequestIsSaidSo() {
		assertEquals("{ \"isOK\" : \"false\", \"msg\" : \"Unknown request.\" }", ask("GetNothing", "1"));
	}
}

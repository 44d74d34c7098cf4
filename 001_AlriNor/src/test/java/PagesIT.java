/*
 * Plays a browser against the JSP pages. It fetches a page, rebuilds its form fields with formOf,
 * changes a few and posts them where the page's form would. It then checks the answer page, the
 * stored XML document read back through XMLDB, the mails GreenMail caught, and the list pages.
 * Documents no page here creates, such as Fix and shipping documents, are stored directly as XML.
 * Most requests run as the administrator; tests about ownership or another author log in as a
 * fresh user with password pw.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The JSP pages run the page beans: forms posted as the pages post them, what is stored, what the lists show. */
class PagesIT {
	private static final String ADMIN=QANavClient.ADMIN, PW=QANavClient.ADMIN_PW;

	/** The fields a page's form posts as they stand (a select's current option, the first radio), with p_Set put in. */
	static String[] formOf(String p_Page, String... p_Set) {
		// Insertion order is kept, so fields are posted in page order, with new p_Set names added
		// at the end.
		LinkedHashMap<String, String> flds=new LinkedHashMap<String, String>();
		// For each name="word", the value attribute in the same tag is taken if present; otherwise
		// the text after the tag up to the next '<', skipping one bare <option>. So <input
		// name="Title" value="x"> gives Title=x, and <textarea name="Desc">abc</textarea> gives
		// Desc=abc.
		Matcher m=Pattern.compile("name=\"(\\w+)\"(?:[^>]*? value=\"([^\"]*)\")?[^>]*>(?:<option>)?([^<]*)").matcher(p_Page);
		while (m.find())
			flds.putIfAbsent(m.group(1), m.group(2)!=null ? m.group(2) : m.group(3));
		// The file field is dropped because postFile sends the file as its own AppFile part.
		flds.remove("AppFile");
		// p_Set is read as name, value pairs that override or add fields, so it must have an even
		// length.
		for (int i=0; i<p_Set.length; i+=2)
			flds.put(p_Set[i], p_Set[i+1]);
		// Flattened back to name, value, name, value, the layout postAs and postFile expect.
		return flds.entrySet().stream().flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);
	}

	/** The first group of p_Regex in p_Page. */
	static String find(String p_Page, String p_Regex) {
		Matcher m=Pattern.compile(p_Regex).matcher(p_Page);
		// Fails with the whole page as message when the pattern is absent, so callers can use the
		// group without a null check.
		assertTrue(m.find(), p_Page);
		return m.group(1);
	}

	/** A stored document's top element as it is now. */
	static Element el(String p_UID) {
		// Read anew on each call, so it shows the document as the last request left it.
		return QANavClient.doc(p_UID).m_RxDoc.m_xDoc.getDocumentElement();
	}

	static String text(Part p_Part) throws Exception {
		// Recurses through nested multiparts and joins every leaf part's content, so plain and
		// HTML bodies are searched together.
		if (!(p_Part.getContent() instanceof Multipart))
			return String.valueOf(p_Part.getContent());
		Multipart mp=(Multipart)p_Part.getContent();
		StringBuilder sb=new StringBuilder();
		for (int i=0; i<mp.getCount(); ++i)
			sb.append(text(mp.getBodyPart(i)));
		return sb.toString();
	}

	/**
	 * The developer gets the new product and the ddev role. The report, posted from the EditTR
	 * form with status sb, is then expected to be assigned to that developer. It is traced to the
	 * developer's mail, to the title-filtered list (whose link escapes & as &amp;) and to the view
	 * page, which carries the raw link.
	 */
	@Test
	void reportFromEditTRIsSubmittedMailedViewedAndListed() throws Exception {
		String prod=QANavClient.unique("P"), dev=QANavClient.unique("dev"), title=QANavClient.unique("TR");
		QANavClient.post("AdmUser", "QNA", "AddU", "User", dev, "PW", "pw", "Mail", dev+"@localhost", "UGroup", "G", "Role", "sp",
				"Prod", prod, "Rel", "1.");
		QANavClient.post("AdmUser", "QNA", "AddR", "User", dev, "Role", "ddev");
		String form=QANavClient.get("EditTR.jsp?QNA=RepProb").body();
		assertTrue(form.contains("<form method=\"post\" action=\"VTRFr.jsp\">"), form);
		String page=QANavClient.post("VTRFr.jsp", formOf(form, "ProbStat", "sb", "Title", title, "Appl", prod, "SoftRel", "1.0",
				"Fctn", "Login", "UseCase", "UC1", "UCSection", "1", "ProbClass", "A", "ProbCode", "E1", "WDYD", "logged in")).body();
		String uid=find(page, "VQANavDoc\\?QNA=ViewTR&UID=(\\w+)");
		assertTrue(page.contains("notify( \"ProbIssOK\" );"), page);
		Element tr=el(uid);
		assertEquals(title, tr.getAttribute("Title"));
		assertEquals("sb", tr.getAttribute("ProbStat"));
		assertEquals(dev, tr.getAttribute("Assignd"));
		assertTrue(page.contains("<td id=\"Ticket\">"+tr.getAttribute("Ticket")+"</td>"), page);
		assertTrue(tr.getTextContent().contains("New document created by admin"), tr.getTextContent());
		String mail="";
		for (javax.mail.internet.MimeMessage m : QANavClient.mailsTo(dev+"@localhost"))
			mail+=text(m);
		assertTrue(mail.contains("UID="+uid), mail);
		assertTrue(QANavClient.get("TRLst.jsp?Title="+title).body().contains("VTRFr.jsp?QNA=ViewTR&amp;UID="+uid));
		String view=QANavClient.get("VTRFr.jsp?QNA=ViewTR&UID="+uid).body();
		assertTrue(view.contains("<td id=\"Title\">"+title+"</td>") && view.contains("VQANavDoc?QNA=ViewTR&UID="+uid), view);
	}

	/**
	 * A form posted without a status change is saved as a draft (dr) assigned to its author. The
	 * edit frame's link is HTML-escaped, so &amp; is turned back before the GET. Posting that form
	 * again with status sb must update the same UID, not create a second document, and the frame
	 * then reports Draft false.
	 */
	@Test
	void draftIsOpenedThroughTheEditFrameAndSubmitted() {
		String title=QANavClient.unique("Draft");
		String page=QANavClient.post("VTRFr.jsp", formOf(QANavClient.get("EditTR.jsp?QNA=RepProb").body(), "Title", title)).body();
		String uid=find(page, "VQANavDoc\\?QNA=ViewTR&UID=(\\w+)");
		assertEquals("dr", QANavClient.attr(uid, "ProbStat"));
		assertEquals(ADMIN, QANavClient.attr(uid, "Assignd"));
		String frame=QANavClient.get("EditFr.jsp?RepType=ProbReport&UID="+uid).body();
		assertTrue(frame.contains("id=\"Draft\">true") && frame.contains("id=\"Yours\">true"), frame);
		String form=QANavClient.get(find(frame, "href=\"(EditTR.jsp[^\"]+)\"").replace("&amp;", "&")).body();
		assertTrue(form.contains("name=\"Title\" value=\""+title+"\""), form);
		page=QANavClient.post("VTRFr.jsp", formOf(form, "ProbStat", "sb")).body();
		assertEquals(uid, find(page, "VQANavDoc\\?QNA=ViewTR&UID=(\\w+)"));
		assertEquals("sb", QANavClient.attr(uid, "ProbStat"));
		assertTrue(QANavClient.get("EditFr.jsp?RepType=ProbReport&UID="+uid).body().contains("id=\"Draft\">false"));
	}

	/**
	 * Uploads a file whose name holds an apostrophe to a new draft. The stored Name keeps it as
	 * &#39;, and the download path turns it into an underscore. Once HTML-decoded, doDelete's
	 * second argument is a JavaScript string with the apostrophe backslash-escaped. The delete is
	 * posted to the page named in doDelete's third argument. Afterwards the link, the served file
	 * and the FileUpload element are gone, and the status stays dr.
	 */
	@Test
	void fileIsUploadedToADraftAndDeleted() {
		String form=QANavClient.get("EditTR.jsp?QNA=RepProb").body();
		String page=QANavClient.postFile(ADMIN, PW, "EditTR.jsp", "it's notes.txt", "hello".getBytes(),
				formOf(form, "QNA", "UplProb", "Title", QANavClient.unique("Upl"), "FileDesc", "the notes")).body();
		String uid=find(page, "name=\"UID\" value=\"(\\w+)\""), fuid=find(page, "href=\"Upload/(\\w+)/it_s_notes.txt\"");
		Element file=(Element)el(uid).getElementsByTagName("FileUpload").item(0);
		assertEquals("it&#39;s notes.txt", file.getAttribute("Name"));
		assertEquals("the notes", file.getTextContent());
		Matcher del=Pattern.compile("doDelete\\('(\\w+)', '(.+?)', '(.+?)'\\)").matcher(page);
		assertTrue(del.find() && del.group(1).equals(fuid), page);
		assertEquals("it\\'s notes.txt", SFormatter.decodeHTML(del.group(2)), "a JavaScript string once the attribute is read");
		page=QANavClient.post(del.group(3), formOf(page, "QNA", "DelFile", "DelUID", del.group(1), "DelName", del.group(2))).body();
		assertFalse(page.contains("Upload/"), page);
		assertEquals(404, QANavClient.get("Upload/"+fuid+"/it_s_notes.txt").statusCode());
		assertEquals(0, el(uid).getElementsByTagName("FileUpload").getLength());
		assertEquals("dr", QANavClient.attr(uid, "ProbStat"));
	}

	/**
	 * Each of the five view pages, given a UID no document has, must show the not-found paragraph
	 * and no RsltFailed marker.
	 */
	@Test
	void viewPagesReportAnUnknownUIDAsNotFound() {
		for (String p : List.of("VTRFr.jsp?QNA=ViewTR", "VCRRepFr.jsp?QNA=ViewCR", "VFixFr.jsp?QNA=ViewFix", "VShpDocFr.jsp?QNA=ViewShpDoc",
				"VIssRepFr.jsp?QNA=ViewIss")) {
			String page=QANavClient.get(p+"&UID=nosuch").body();
			assertTrue(page.contains("<p id=\"NotFound\">The document was not found.</p>") && !page.contains("RsltFailed"), page);
		}
	}

	/**
	 * The numbered fields ExtTRID0 and ExtTRTitle0 become one ExtTR child with that ExtID. The
	 * description is stored as a Desc element, and the stored text carries a creation note naming
	 * admin.
	 */
	@Test
	void changeRequestFromEditCRIsSubmittedAndListed() {
		String title=QANavClient.unique("CR");
		String form=QANavClient.get("EditCR.jsp?QNA=RepCR").body();
		String page=QANavClient.post("VCRRepFr.jsp", formOf(form, "CRStat", "new", "Title", title, "Desc", "a new button",
				"ExtTRID0", "X-1", "ExtTRTitle0", "outside")).body();
		String uid=find(page, "VQANavDoc\\?QNA=ViewCR&UID=(\\w+)");
		assertTrue(page.contains("notify( \"VCROK\" );"), page);
		Element cr=el(uid);
		assertEquals("new", cr.getAttribute("CRStat"));
		assertFalse(cr.getAttribute("Ticket").isEmpty());
		assertEquals("a new button", cr.getElementsByTagName("Desc").item(0).getTextContent());
		assertEquals("X-1", ((Element)cr.getElementsByTagName("ExtTR").item(0)).getAttribute("ExtID"));
		assertTrue(cr.getTextContent().contains("New document created by admin"), cr.getTextContent());
		assertTrue(QANavClient.get("CRLst.jsp?Title="+title).body().contains("VCRRepFr.jsp?QNA=ViewCR&amp;UID="+uid));
	}

	/**
	 * A user without a role saves a draft, which the admin opens with the first values filled in.
	 * At that point the stored text names the user as last author. After the admin re-posts with a
	 * new title, Author is admin, the status stays dr and the external reference is not
	 * duplicated.
	 */
	@Test
	void changeRequestDraftIsEditedByAnotherUser() {
		String user=QANavClient.addUser(QANavClient.unique("cr"), "G", "");
		String form=QANavClient.get(user, "pw", "EditCR.jsp?QNA=RepCR").body();
		String page=QANavClient.postAs(user, "pw", "VCRRepFr.jsp", formOf(form, "Title", "first", "ExtTRID0", "X-2")).body();
		String uid=find(page, "VQANavDoc\\?QNA=ViewCR&UID=(\\w+)");
		form=QANavClient.get("EditCR.jsp?QNA=EditCR&UID="+uid).body();
		assertTrue(form.contains("name=\"Title\" value=\"first\"") && form.contains("name=\"ExtTRID0\" value=\"X-2\""), form);
		assertTrue(el(uid).getTextContent().contains("The last author was "+user+"."));
		QANavClient.post("VCRRepFr.jsp", formOf(form, "Title", "second"));
		Element cr=el(uid);
		assertEquals("second", cr.getAttribute("Title"));
		assertEquals(ADMIN, cr.getAttribute("Author"));
		assertEquals("dr", cr.getAttribute("CRStat"));
		assertEquals(1, cr.getElementsByTagName("ExtTR").getLength());
	}

	/**
	 * The Fix element is stored directly, so only its display is checked: the text areas, its one
	 * FixEntry as the numbered field FixFile0, and FixCount 1. Posting IssFix is expected to
	 * answer Not Implemented.
	 */
	@Test
	void fixPageShowsTheFixAndItsEntries() {
		String uid=QANavClient.storeDoc("<Fix Title=\"fix title\" Ticket=\"77\" Assignd=\"dev1\" FixStat=\"fx\"><Desc>the desc</Desc>"
				+"<TestReq>the test</TestReq><FixImp>the impact</FixImp><FixLst><FixEntry Author=\"dev1\" Name=\"a.c\" Path=\"src\""
				+" Branch=\"main\" Rel=\"1.0\" Section=\"gui\" Cmnt=\"c\" DateTime=\"2026-01-02T03:04:05\"/></FixLst></Fix>");
		String page=QANavClient.get("VFixFr.jsp?QNA=ViewFix&UID="+uid).body();
		for (String s : List.of("<td id=\"Ticket\">77</td>", "<td id=\"Title\">fix title</td>", "name=\"Author\" value=\"dev1\"",
				">the desc</textarea>", ">the impact</textarea>", ">the test</textarea>", "name=\"FixFile0\" size=\"20\" value=\"a.c\"",
				"name=\"FixCount\" value=\"1\"", "VQANavDoc?QNA=ViewFix&UID="+uid))
			assertTrue(page.contains(s), s+" in "+page);
		assertTrue(QANavClient.post("VFixFr.jsp", "QNA", "IssFix", "FixStat", "fx").body().contains("Not Implemented"));
	}

	/** A change request submitted through VCRRepFr.jsp is mailed to p_Addr. */
	static void crMailedTo(String p_Addr) throws Exception {
		// Submits a new change request with status new and reads its ticket. found is OR-ed, so
		// any one mail to p_Addr whose subject names that ticket suffices.
		String page=QANavClient.post("VCRRepFr.jsp", formOf(QANavClient.get("EditCR.jsp?QNA=RepCR").body(), "CRStat", "new", "Title", "mailed")).body();
		String ticket=QANavClient.attr(find(page, "VQANavDoc\\?QNA=ViewCR&UID=(\\w+)"), "Ticket");
		boolean found=false;
		for (javax.mail.internet.MimeMessage m : QANavClient.mailsTo(p_Addr))
			found|=m.getSubject().equals("QANav: new change request "+ticket);
		assertTrue(found, p_Addr+" "+ticket);
	}

	/**
	 * First no sp user may also hold dba, so any such user loses dba; the mail is then expected at
	 * the address of the first sp row returned. Next a user holding both sp and dba is made, and
	 * that user must receive the next change request.
	 */
	@Test
	void submittedChangeRequestIsMailedToTheCRSupervisorElseToTheSupervisor() throws Exception {
		QANavClient.addUser("00"+QANavClient.unique("sp"), "G", "sp");
		RsltTable both=QANavClient.rows("UserRoles a, UserRoles b", "a.Name", "WHERE a.Role='sp' AND b.Role='dba' AND a.Name=b.Name");
		for (int i=0; i<both.getRowNum(); i++)
			QANavClient.post("AdmUser", "QNA", "DelR", "User", both.getCell(0, i), "Role", "dba");
		String sup=QANavClient.rows("UserRoles", "Name", "WHERE Role='sp'").getCell(0, 0);
		crMailedTo(QANavClient.rows("Users", "Mail", "WHERE Name='"+sup+"'").getCell(0, 0));
		String crSup=QANavClient.addUser(QANavClient.unique("crsp"), "G", "sp");
		QANavClient.post("AdmUser", "QNA", "AddR", "User", crSup, "Role", "dba");
		crMailedTo(crSup+"@localhost");
	}

	/**
	 * The shown title is the application and ship release joined by a space. The list is filtered
	 * by application, and posting IssShp answers a not-implemented text.
	 */
	@Test
	void shippingDocumentIsShownAndListed() {
		String appl=QANavClient.unique("A");
		String uid=QANavClient.storeDoc("<ShpDoc Author=\"admin\" Assignd=\"admin\" Appl=\""+appl+"\" ShipRel=\"2.0\" ShipStat=\"new\""
				+" DateTime=\"2026-01-02T03:04:05\" Cmnt=\"c\"/>");
		String page=QANavClient.get("VShpDocFr.jsp?QNA=ViewShpDoc&UID="+uid).body();
		assertTrue(page.contains("<td id=\"Title\">"+appl+" 2.0</td>") && page.contains("VQANavDoc?QNA=ViewShpDoc&UID="+uid), page);
		assertTrue(QANavClient.get("ShpLst.jsp?Appl="+appl).body().contains("VShpDocFr.jsp?QNA=ViewShpDoc&amp;UID="+uid));
		assertTrue(QANavClient.post("VShpDocFr.jsp", "QNA", "IssShp", "ShipStat", "new").body().contains("not impemented"));
	}

	/**
	 * A user with no role creates a report and a change request through the pages and owns one
	 * stored shipping document; the admin owns one of each kind. Opened as that user, each list
	 * page must prefill Author with the user as read-only and show only the user's document. The
	 * first UID= on each answer page is taken as the new document.
	 */
	@Test
	void listsShowAUserWithoutServiceRoleOnlyTheOwnDocuments() {
		String user=QANavClient.addUser(QANavClient.unique("own"), "G", "");
		String mine=find(QANavClient.postAs(user, "pw", "VTRFr.jsp", formOf(QANavClient.get(user, "pw", "EditTR.jsp?QNA=RepProb").body(),
				"Title", "mine")).body(), "UID=(\\w+)");
		String other=QANavClient.newReport();
		String myCR=find(QANavClient.postAs(user, "pw", "VCRRepFr.jsp", formOf(QANavClient.get(user, "pw", "EditCR.jsp?QNA=RepCR").body(),
				"Title", "mine")).body(), "UID=(\\w+)");
		String otherCR=find(QANavClient.post("VCRRepFr.jsp", formOf(QANavClient.get("EditCR.jsp?QNA=RepCR").body(), "Title", "x")).body(),
				"UID=(\\w+)");
		String myShp=QANavClient.storeDoc("<ShpDoc Author=\""+user+"\" Appl=\"A\" ShipRel=\"1\" ShipStat=\"new\"/>");
		String otherShp=QANavClient.storeDoc("<ShpDoc Author=\"admin\" Appl=\"A\" ShipRel=\"1\" ShipStat=\"new\"/>");
		String[][] cases={{"TRLst.jsp", mine, other}, {"CRLst.jsp", myCR, otherCR}, {"ShpLst.jsp", myShp, otherShp}};
		for (String[] c : cases) {
			String lst=QANavClient.get(user, "pw", c[0]).body();
			assertTrue(lst.contains("name=\"Author\" value=\""+user+"\" readonly"), lst);
			assertTrue(lst.contains("UID="+c[1]) && !lst.contains("UID="+c[2]), c[0]+": "+lst);
		}
	}

	/**
	 * A user with role sp is added before the report, which must come back with an assignee. The
	 * form posts to EditIss.jsp itself. The answer links the stored IssReport through an
	 * HTML-escaped URL whose link text is the new issue number.
	 */
	@Test
	void issueReportIsSavedFromItsFormAndShown() {
		QANavClient.addUser(QANavClient.unique("sp"), "G", "sp");
		String title=QANavClient.unique("Iss");
		String page=QANavClient.post("EditIss.jsp", formOf(QANavClient.get("EditIss.jsp").body(), "IssStat", "sb", "Title", title,
				"Proj", "P1", "Text", "it breaks")).body();
		String uid=find(page, "VIssRepFr.jsp\\?QNA=ViewIss&amp;UID=(\\w+)");
		Element iss=el(uid);
		assertEquals("IssReport", iss.getTagName());
		assertEquals("sb", iss.getAttribute("IssStat"));
		assertTrue(page.contains(">"+iss.getAttribute("IssNum")+"</a>") && !iss.getAttribute("IssNum").isEmpty(), page);
		assertFalse(iss.getAttribute("Assignd").isEmpty());
		assertEquals("it breaks", iss.getElementsByTagName("Text").item(0).getTextContent());
		String view=QANavClient.get("VIssRepFr.jsp?QNA=ViewIss&UID="+uid).body();
		assertTrue(view.contains("<td id=\"Title\">"+title+"</td>") && view.contains("VQANavDoc?QNA=ViewIss&UID="+uid), view);
	}

	/**
	 * Two registrations with the same mail but different surnames must leave one UserRegData
	 * record, found by its EMailAddr attribute, holding the later surname Li. Its product child
	 * holds the text MACAddr: 00:11.
	 */
	@Test
	void userRegistrationIsStoredOncePerMailAddress() {
		String mail=QANavClient.unique("reg")+"@example.org", form=QANavClient.get("UserReg.jsp").body();
		// Holds attribute, value pairs; the one row filters on EMailAddr.
		Rslt2DArray byMail=new Rslt2DArray(2);
		byMail.add(new String[] {"EMailAddr", mail});
		for (String surname : List.of("Lee", "Li"))
			assertTrue(QANavClient.post("UserReg.jsp", formOf(form, "Name", "Ann", "Surname", surname, "EMailAddr", mail, "Prod", "QANav",
					"MACAddr", "00:11")).body().contains("<p id=\"RsltOK\">"));
		RsltTable regs=QANavClient.xdb().getNodeLstByAttrs("UserRegData", byMail);
		assertEquals(1, regs.getRowNum());
		Element reg=el(regs.getCell(0, 0)), prod=(Element)reg.getElementsByTagName("UserRegProd").item(0);
		assertEquals("Li", reg.getAttribute("Surname"));
		assertEquals("QANav", prod.getAttribute("Name"));
		assertEquals("MACAddr: 00:11", prod.getTextContent());
	}
}

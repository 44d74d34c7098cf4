/*
 * Integration tests for the document viewer: one document of every type is stored through
 * QANavClient, then its view is fetched in English, German and French and must show the type's
 * heading label, a notify( "V call, no leftover "#%" marker and every stored value. The values
 * helper walks a stored document's DOM to collect those expected values. Further tests check the
 * report view's file link and its index.jsp twin, that a change request shows its report's current
 * status, and that a bad UID or QNA ends on the three-line error page with one mail per request.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.valtevex.Basics.SFormatter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** VQANavDoc shows each document type through its XSL view; index.jsp opens it; errors end on ErrMsg.jsp. */
class VQANavDocIT {
	/**
	 * Labels resolved with the JVM's default locale; headings and error messages are compared
	 * against them.
	 */
	private static final ResourceBundle LBL=ResourceBundle.getBundle("QNLabels");
	private static final String DT="DateTime='2026-12-10T10:00:00'";
	/** a file, a log and a process-log entry as UpdQNDoc (AppFile, addLogX, appProcLogX) store them */
	private static final String PARTS="<FileUpload Author='admin' ContentType='text/plain' "+DT+" Name='spec &amp;amp; more.txt'"
			+" TName='spec_more.txt' Path='C:/spec.txt'><Desc>the spec</Desc></FileUpload>"
			+"<LogEntry Author='admin' "+DT+" Title='Document changed'>Document changed by admin.</LogEntry>"
			+"<ProcLog Assignd='admin' "+DT+" NStat='sb'>Status changed to 'submitted' by admin.</ProcLog>";

	/** Every stored value of the element and its subtree: attributes (but the UIDs) and texts. */
	private static List<String> values(Element p_Elem, List<String> p_Vals) {
		// UID attributes are skipped, so the view need not print them; for <TC RefUID='x'
		// Title='TC v'/> this adds "x" and "TC v".
		for (int i=0; i<p_Elem.getAttributes().getLength(); ++i)
			if (!p_Elem.getAttributes().item(i).getNodeName().equals("UID"))
				p_Vals.add(p_Elem.getAttributes().item(i).getNodeValue());
		// Child elements are visited in document order; whitespace-only text between elements is
		// not expected in the view.
		for (Node n=p_Elem.getFirstChild(); n!=null; n=n.getNextSibling())
			if (n.getNodeType()==Node.ELEMENT_NODE)
				values((Element) n, p_Vals);
			else if (n.getNodeValue().trim().length()>0)
				p_Vals.add(n.getNodeValue());
		// The list passed in is filled and returned, so recursive calls share one list.
		return p_Vals;
	}

	@Test
	void everyTypeIsViewedWithAllItsPartsInEveryLanguage() {
		// The suffix u goes into titles, file names and content, so later checks find this run's
		// values.
		String u=QANavClient.unique("V");
		// The special characters in this text are checked for single HTML encoding further down.
		String tr=QANavClient.newReport("Title", "TR "+u, "WDYD", "clicked <b> & left");
		QANavClient.postFile(QANavClient.ADMIN, QANavClient.ADMIN_PW, "UpdQNDoc", "log "+u+".txt", ("file "+u).getBytes(StandardCharsets.UTF_8),
				"QNA", "AppFile", "UID", tr, "DocType", "ProbReport", "Author", "admin", "FileDesc", "the log");
		// The report's ticket is reused by the change request, fix and shipping documents.
		String ticket=QANavClient.attr(tr, "Ticket");
		String ref=" RefUID='"+tr+"' Title='TR "+u+"'";
		// Keys are document types; each selects the heading label lblDoc_<type>.
		Map<String, String> docs=new LinkedHashMap<String, String>();
		docs.put("ProbReport", tr);
		docs.put("ChgReq", QANavClient.storeDoc("<ChgReq Appl='WITA' Assignd='admin' Author='admin' CRStat='sb' "+DT+" Prio='2' Ticket='"
				+ticket+"' Title='CR "+u+"' Type='Feature'><Desc>a new &amp;lt;field&amp;gt;</Desc><Cmnt>urgent</Cmnt>"
				+"<ExtTR ExtID='E7' ExtSrc='Jira' Title='ext "+u+"'/><RefProbRep"+ref+" Ticket='"+ticket+"' ProbStat='sb'/>"+PARTS+"</ChgReq>"));
		// Kept in its own variable because the shipping document references its UID.
		String fix=QANavClient.storeDoc("<Fix Appl='WITA' Assignd='admin' "+DT+" DateTimeFix='2026-12-11T09:00:00' Fctn='Login' FixStat='fx'"
				+" ProbRel='1.0' Ticket='"+ticket+"' Title='TR "+u+"'><RefProbRep Appl='WITA' Fctn='Login'"+ref+"/><Desc>null check</Desc>"
				+"<TestReq>log in twice</TestReq><FixImp>none</FixImp><FixLst><FixEntry Author='dev' Branch='main' Cmnt='guard' "+DT
				+" Label='L1' Name='Login.java' Path='src/app' Rel='1.1' Section='core' SrcSrv='git'/></FixLst>"
				+"<ProcLog "+DT+">Fix document generated.</ProcLog></Fix>");
		docs.put("Fix", fix);
		docs.put("IssReport", QANavClient.storeDoc("<IssReport Assignd='admin' Author='admin' "+DT+" IssNum='88' IssStat='sb' IssType='Question'"
				+" Prio='3' Proj='P1' Title='Iss "+u+"'><Text>why?</Text>"+PARTS+"</IssReport>"));
		docs.put("ShpDoc", QANavClient.storeDoc("<ShpDoc Appl='WITA "+u+"' Assignd='admin' Author='admin' Cmnt='ship it' "+DT
				+" DateTimeShip='2026-12-20' ShipRel='1.1' ShipStat='new'><ShpLst><ShpPRRef ExtID='E1' Ticket='"+ticket+"'"+ref+">"
				+"<ShpFixRef RefUID='"+fix+"' Title='TR "+u+"'><ShpFixEntry Author='dev' Branch='main' Cmnt='guard' "+DT
				+" Name='Login.java' Path='src/app' Rel='1.1' Section='core'/></ShpFixRef></ShpPRRef></ShpLst></ShpDoc>"));
		// Referenced by the set, the campaign and the execution below.
		String tc=QANavClient.storeDoc("<TestCase Appl='WITA' Fctn='Login' Section='S1' Title='TC "+u+"'><Steps>open, log in</Steps></TestCase>");
		docs.put("TestCase", tc);
		docs.put("TCSet", QANavClient.storeDoc("<TCSet Title='Set "+u+"'><TC RefUID='"+tc+"' Title='TC "+u+"'/></TCSet>"));
		String cmp=QANavClient.storeDoc("<Cmpgn Title='Cmpgn "+u+"'><TC RefUID='"+tc+"' Title='TC "+u+"'/></Cmpgn>");
		docs.put("Cmpgn", cmp);
		docs.put("TCExec", QANavClient.storeDoc("<TCExec Appl='WITA' Author='admin' Cmpgn='Cmpgn "+u+"' CmpgnUID='"+cmp+"' "+DT
				+" ExcDur='5' ExCode='er' Fctn='Login' Section='S1' SeqNum='7' SoftRel='1.0' TCUID='"+tc+"' Title='TC "+u+"'>"
				+"<Comment>fails at &amp;lt;login&amp;gt;</Comment><TestRsltData BlobUID='B1' ContentType='text/plain' "+DT
				+" Idx='0' FileName='out.log' Title='output'/><RefProbRep"+ref+"/></TCExec>"));

		for (Map.Entry<String, String> d : docs.entrySet()) {
			// Expected values come from the document as read back from the store, not from the XML
			// written above.
			List<String> vals=values(QANavClient.doc(d.getValue()).m_Elem, new ArrayList<String>());
			for (String lang : new String[] {"en", "de", "fr"}) {
				// Accept-Language alone selects the view's language.
				String html=QANavClient.getWith("Accept-Language", lang, "VQANavDoc?QNA=ViewDoc&UID="+d.getValue()).body();
				// A "#%" left in the page is a label placeholder that was not replaced.
				assertTrue(html.contains("<h1>"+LBL.getString("lblDoc_"+d.getKey())) && html.contains("notify( \"V")
						&& !html.contains("#%"), html);
				for (String v : vals)
					assertTrue(html.contains(v), v+" in "+html);
			}
		}
		// the report's file opens from its link; a mail's link (index.jsp) opens the same view
		String html=QANavClient.get("VQANavDoc?QNA=ViewTR&UID="+tr).body();
		// Angle brackets and ampersand each appear encoded exactly once.
		assertTrue(html.contains("clicked &lt;b&gt; &amp; left"), html);
		// The first Upload/ link must serve the bytes posted with AppFile.
		Matcher m=Pattern.compile("href=\"(Upload/[^\"]+)\"").matcher(html);
		assertTrue(m.find(), html);
		assertEquals("file "+u, QANavClient.get(m.group(1)).body());
		// The page reached through index.jsp must be identical.
		assertEquals(html, QANavClient.get("index.jsp?QNA=ViewTR&UID="+tr).body());
	}

	@Test
	void crViewShowsTheReferencedReportsCurrentStatus() {
		String tr=QANavClient.newReport();
		// The stored status 'dr' is stale; the view must show the report's current 'sb'.
		String cr=QANavClient.storeDoc("<ChgReq Author='admin' Title='CR' Ticket='1'><RefProbRep RefUID='"+tr+"' Ticket='1' Title='TR'"
				+" ProbStat='dr'/></ChgReq>");
		String html=QANavClient.get("VQANavDoc?QNA=ViewCR&UID="+cr).body();
		assertTrue(html.contains("ProbStat: sb;") && !html.contains("ProbStat: dr;"), html);
	}

	@Test
	void errorsEndOnErrMsgAndMailTheAdministrator() {
		// Mails counted first, so only this test's two new mails are checked.
		int mails=QANavClient.mailsTo("admin@localhost").length;
		String html=QANavClient.get("VQANavDoc?QNA=ViewDoc&UID=NoSuchDoc").body();
		assertTrue(html.contains("<p id=\"Msg1\">"+LBL.getString("errTransxFailed")+"</p>")
				&& html.contains("<p id=\"Msg2\">"+LBL.getString("errDocNotFound")+"</p>")
				&& html.contains("<p id=\"Msg3\">"+LBL.getString("errAdminNotified")+"</p>"), html);
		// An unknown QNA fills errReason with errWrongQNAppl.
		html=QANavClient.get("VQANavDoc?QNA=ViewNothing&UID=NoSuchDoc").body();
		assertTrue(html.contains("<p id=\"Msg2\">"+SFormatter.format(LBL.getString("errReason"), LBL.getString("errWrongQNAppl"))+"</p>"), html);
		assertEquals(mails+2, QANavClient.mailsTo("admin@localhost").length);
	}
}

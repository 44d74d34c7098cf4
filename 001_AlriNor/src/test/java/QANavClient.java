import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevex.Basics.RsltTable;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLDB.XMLDB;
import com.valtevex.XMLDB.XMLDBNode;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.mail.internet.MimeMessage;

/**
 * Shared by the ITs: requests with Basic login to the running QANav, the SMTP server it mails to
 * (GreenMail on localhost:25, started once), and the stored data.
 */
public class QANavClient {
	/**
	 * The paths are appended directly, so a qanav.url must end in "/".
	 */
	public static final String BASE=System.getProperty("qanav.url", "http://localhost:8080/QANav/");
	public static final String ADMIN="admin";
	public static final String ADMIN_PW="QANavAdmin1";
	/**
	 * Authentication is disabled so the program can deliver without credentials.
	 */
	public static final GreenMail MAIL=new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
	private static final HttpClient HTTP=HttpClient.newHttpClient();
	private static DBacc2 s_DB;
	private static XMLDB s_xDB;
	private static String s_Supervisor;

	static {
		// Started once per JVM when the class is first used and never stopped. Mails pile up
		// across tests, which is why tests filter by address or subject, or compare counts.
		MAIL.start();
	}

	/** @return a name no other run uses. */
	public static String unique(String p_Prefix) {
		// Base 36 keeps it short: a nanoTime of 36 gives prefix+"10".
		return p_Prefix+Long.toString(System.nanoTime(), 36);
	}

	private static HttpResponse<String> send(String p_User, String p_PW, HttpRequest.Builder p_Req) {
		try {
			// With a null user, no Authorization header is sent.
			if (p_User!=null)
				p_Req.header("Authorization", "Basic "+Base64.getEncoder().encodeToString((p_User+":"+p_PW).getBytes(StandardCharsets.UTF_8)));
			return HTTP.send(p_Req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (Exception excp) {
			// IO and interrupt failures are rethrown unchecked, so tests need no throws clauses.
			throw new IllegalStateException(excp);
		}
	}

	/** GET as the administrator. */
	public static HttpResponse<String> get(String p_PathQuery) {
		return get(ADMIN, ADMIN_PW, p_PathQuery);
	}

	/** GET as a user (null: no credentials). */
	public static HttpResponse<String> get(String p_User, String p_PW, String p_PathQuery) {
		return send(p_User, p_PW, HttpRequest.newBuilder(URI.create(BASE+p_PathQuery)));
	}

	/** GET as the administrator with one request header (e.g. Accept-Language). */
	public static HttpResponse<String> getWith(String p_Header, String p_Value, String p_PathQuery) {
		return send(ADMIN, ADMIN_PW, HttpRequest.newBuilder(URI.create(BASE+p_PathQuery)).header(p_Header, p_Value));
	}

	/** POST a form as the administrator: name, value, name, value, ... */
	public static HttpResponse<String> post(String p_Path, String... p_NameVals) {
		return postAs(ADMIN, ADMIN_PW, p_Path, p_NameVals);
	}

	/** POST a form as a user: name, value, name, value, ... (values sent as UTF-8 bytes). */
	public static HttpResponse<String> postAs(String p_User, String p_PW, String p_Path, String... p_NameVals) {
		StringBuilder body=new StringBuilder();
		for (int i=0; i<p_NameVals.length; i+=2)
			body.append(i>0?"&":"").append(p_NameVals[i]).append('=').append(URLEncoder.encode(p_NameVals[i+1], StandardCharsets.UTF_8));
		return send(p_User, p_PW, HttpRequest.newBuilder(URI.create(BASE+p_Path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	/** POST multipart/form-data as a user: the fields, then one file in the part "AppFile". */
	public static HttpResponse<String> postFile(String p_User, String p_PW, String p_Path, String p_FileName, byte[] p_Content,
			String... p_NameVals) {
		// The boundary must not occur in any field or in the file bytes.
		String bndry="----QANavIT"+System.nanoTime();
		StringBuilder head=new StringBuilder();
		for (int i=0; i<p_NameVals.length; i+=2)
			head.append("--").append(bndry).append("\r\nContent-Disposition: form-data; name=\"").append(p_NameVals[i])
					.append("\"\r\n\r\n").append(p_NameVals[i+1]).append("\r\n");
		head.append("--").append(bndry).append("\r\nContent-Disposition: form-data; name=\"AppFile\"; filename=\"")
				.append(p_FileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		byte[] h=head.toString().getBytes(StandardCharsets.UTF_8);
		byte[] t=("\r\n--"+bndry+"--\r\n").getBytes(StandardCharsets.UTF_8);
		// The body is the fields and the file part's header, then the file bytes, then the closing
		// boundary.
		byte[] body=new byte[h.length+p_Content.length+t.length];
		System.arraycopy(h, 0, body, 0, h.length);
		System.arraycopy(p_Content, 0, body, h.length, p_Content.length);
		System.arraycopy(t, 0, body, h.length+p_Content.length, t.length);
		return send(p_User, p_PW, HttpRequest.newBuilder(URI.create(BASE+p_Path))
				.header("Content-Type", "multipart/form-data; boundary="+bndry)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)));
	}

	/**
	 * Report a submitted technical report through QNRepSrvc (RepPRBI) as the administrator, with a ticket.
	 * Further fields (name, value, ...) are added or replace the defaults.
	 * @return its UID.
	 */
	public static String newReport(String... p_NameVals) {
		// An sp user must exist before the report is submitted, so it has someone to fall back to.
		supervisor();
		java.util.LinkedHashMap<String, String> flds=new java.util.LinkedHashMap<String, String>();
		String[] dflt={"QNA", "RepPRBI", "Author", ADMIN, "Appl", "WITA", "Fctn", "Login", "UseCase", "UC1", "UCSection", "1",
				"SoftRel", "1.0", "Title", unique("Report "), "Date", "2026-12-10", "Time", "10:00:00", "WDYD", "logged in",
				"Expctd", "welcome page", "Observ", "error page", "ProbCode", "E1", "ProbClass", "A", "ProbStat", "sb", "wTicket", "true"};
		// The defaults go first. Later fields with the same name replace them in place and keep
		// their position.
		for (int i=0; i<dflt.length; i+=2)
			flds.put(dflt[i], dflt[i+1]);
		for (int i=0; i<p_NameVals.length; i+=2)
			flds.put(p_NameVals[i], p_NameVals[i+1]);
		String[] nv=flds.entrySet().stream().flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);
		String body=post("QNRepSrvc", nv).body();
		// The UID is read from the answer page. If it is missing, the whole page is thrown, to
		// show why.
		java.util.regex.Matcher m=java.util.regex.Pattern.compile("<p id=\"UID\">([^<]+)</p>").matcher(body);
		if (!m.find())
			throw new IllegalStateException(body);
		return m.group(1);
	}

	/** A supervisor (role sp), to whom a submitted report falls back when no one else is found; added once. */
	public static synchronized String supervisor() {
		// Added once per JVM. Being synchronized, concurrent tests never add a second supervisor.
		if (s_Supervisor==null)
			s_Supervisor=addUser(unique("sp"), "G0", "sp");
		return s_Supervisor;
	}

	/** Store a document given as XML text directly through XMLDB (test data the program gets from elsewhere). */
	public static String storeDoc(String p_XML) {
		try {
			org.w3c.dom.Document doc=javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(p_XML)));
			// importXML returns the new document's UID.
			return xdb().importXML(doc).getString();
		} catch (Exception excp) {
			throw new IllegalStateException(excp);
		}
	}

	/** Add a user through AdmUser as the administrator; mail name@localhost, password "pw". */
	public static String addUser(String p_Name, String p_Group, String p_Role) {
		HttpResponse<String> resp=post("AdmUser", "QNA", "AddU", "User", p_Name, "PW", "pw", "Mail", p_Name+"@localhost",
				"UGroup", p_Group, "Role", p_Role);
		// Any answer without "added", such as "The entry already exists.", stops the test here.
		if (!resp.body().contains("added"))
			throw new IllegalStateException(resp.body());
		return p_Name;
	}

	/** The stored XML documents. */
	public static synchronized XMLDB xdb() {
		// The connection is opened on first use and then shared.
		if (s_xDB==null) {
			s_DB=new DBacc2("QNdata", "localhost", "QANuser", "DB_PASSWORD");
			s_xDB=new XMLDB(s_DB, "localhost");
		}
		return s_xDB;
	}

	/** A stored document (or subtree) as it is now. */
	public static XMLDBNode doc(String p_UID) {
		return xdb().getXMLsubTree(p_UID);
	}

	/** An attribute of a stored element as it is now. */
	public static String attr(String p_UID, String p_Name) {
		return xdb().getAttrVal(p_UID, p_Name).getString();
	}

	/** Rows of a table: select p_Cols from p_Table p_Tail. */
	public static RsltTable rows(String p_Table, String p_Cols, String p_Tail) {
		// p_Cols is split on commas without trimming, so "a, b" gives " b".
		return xdb().m_DB.select(p_Table, p_Cols.split(","), p_Tail);
	}

	/** The mails received so far for an address. */
	public static MimeMessage[] mailsTo(String p_Addr) {
		return java.util.Arrays.stream(MAIL.getReceivedMessages()).filter(m -> {
			try {
				// contains also matches longer addresses ending the same way. A message whose
				// recipients can't be read is skipped.
				return java.util.Arrays.stream(m.getAllRecipients()).anyMatch(a -> a.toString().contains(p_Addr));
			} catch (Exception excp) {
				return false;
			}
		}).toArray(MimeMessage[]::new);
	}
}

/*
 * Checks against the running web application: requests without or with a wrong password get 401,
 * and the test, Ajax, stub and list servlets return their fixed answers.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The web application runs in Tomcat: login, the diagnostic and stub servlets, the data lists. */
class WebAppIT {

	@Test
	void loginIsRequired() {
		assertEquals(401, QANavClient.get(null, null, "TstSrvl").statusCode());
		assertEquals(401, QANavClient.get(QANavClient.ADMIN, "wrong", "TstSrvl").statusCode());
	}

	@Test
	void tstSrvlEchoesQueryAndPost() {
		HttpResponse<String> resp=QANavClient.get("TstSrvl?a=b&c=d");
		assertEquals(200, resp.statusCode());
		// The query string is echoed inside quotes, its ampersand HTML-encoded.
		assertTrue(resp.body().contains("'a=b&amp;c=d'"), resp.body());
		resp=QANavClient.post("TstSrvl", "x", "y");
		assertTrue(resp.body().contains("application/x-www-form-urlencoded"), resp.body());
		assertTrue(resp.body().contains("x=y"), resp.body());
	}

	@Test
	void ajaxAnswersItsJsonLine() {
		assertEquals("<p>{\"response\":{\"vals\": [\"Message1\",\"Message2\"]}}</p>", QANavClient.get("Ajax?QNA=Test").body().trim());
	}

	@Test
	void tExecRepEchoesQNA() {
		assertEquals("<p>Message received loud and clear.</p><p>YourRequest: 'RepExec'</p>",
				QANavClient.get("TExecRep?QNA=RepExec").body().trim());
	}

	@Test
	void ajxGetListDataAnswersTheFilesValues() {
		assertEquals("<p>{\"response\":{\"vals\": [\"Feature\", \"Change\", \"Improvement\"]}}</p>",
				QANavClient.get("AjxGetListData?List=CRType.lst").body().trim());
		// An unknown list file answers an empty array instead of an error.
		assertEquals("<p>{\"response\":{\"vals\": []}}</p>", QANavClient.get("AjxGetListData?List=NoSuch.lst").body().trim());
	}
}

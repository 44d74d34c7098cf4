/*
 * Answers GET and POST the same way through one handler that sets up request tools, tracks their
 * status in a result object and prints one paragraph-wrapped line. When setup succeeds the fixed
 * JSON-style text is printed; otherwise the result's final message is HTML-encoded and printed
 * instead. A database access object is created for each request and closed after the reply is
 * written.
 */
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.SrvltReqTools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Ajax extends HttpServlet {
	static final long serialVersionUID = 61940015L;  

    protected void service(HttpServletRequest request,HttpServletResponse response ) throws ServletException, IOException 
	{
		super.service(request, response);
	
	}	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	  handleReq(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	  handleReq(request,response);
	}

	public void handleReq(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		boolean notHandled = true;
		String msg1 = "";

		response.setContentType("text/xml");
		// out to the client ---------------------------
		PrintWriter out = response.getWriter();
		
		Rslt res = new Rslt(true);
		QNDBacc2 dBAcc = new QNDBacc2();
		SrvltReqTools sTools = new SrvltReqTools(this, request);
		// If the tools object reports a failure, this note is added to res, which then sends
		// control past the block below to the error output.
		if (!res.checkRslt(sTools)) res.addRsltAddInfo("Init of SrvltReqTools failed."); 

		if (res.isOK()) 
		{
			notHandled = false;
		    msg1="<response><val>Message received.</val></response>";
		    // This assignment replaces the XML text just set, so the JSON-style text is what a
		    // successful request prints.
		    msg1="{\"response\":{\"vals\": [\"Message1\",\"Message2\"]}}";

			if (sTools.checkVal("QNA", "Test"))
				if (res.notOK()) res.addRsltAddInfo("'Add User': Retrieving a parameter failed.");
			
		    if(notHandled) 
		    {
		    	msg1="Unknown request.";
		    }	   	
		}
			
		// Message to User ---------------------------------------
		if(res.isOK())  out.println("<p>" + msg1 + "</p>");
		else out.println("<p>" + SFormatter.encodeHTML(res.getRsltFinalMsg()) + "</p>");

		dBAcc.close();
	}

}

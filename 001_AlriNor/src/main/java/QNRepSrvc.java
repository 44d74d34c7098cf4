/*
 * Handles report submissions selected by QNA and answers with a small HTML page whose paragraph
 * ids mark success (RsltOK plus UID) or failure (RsltMsg, RsltFailed). RepPRBI and RepTExecBI each
 * run a builder through construct, build and save, checking its result after each step and
 * stopping at the first failure. Failures are also logged through SrvltReqTools once the page has
 * been written.
 */
import AlriNor.ExecRepBld;
import AlriNor.TRRepBld;

import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.SrvltReqTools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QNRepSrvc extends HttpServlet {

	static final long serialVersionUID = 61940014L;

	protected void service(HttpServletRequest request,HttpServletResponse response ) throws ServletException, IOException {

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

		// create a result object
		RsltString rsp = new RsltString(true);
		// Default body, still sent when the tools or database checks fail, since only the branches
		// below replace it.
		rsp.setString("<p id=\"RsltMsg\">(No processing)</p><p id=\"RsltFailed\"></p>");
		
		response.setContentType("text/html");
		// out to the client ---------------------------
		PrintWriter out = response.getWriter();
		
		SrvltReqTools sTools = new SrvltReqTools(this, request);
		String user = request.getRemoteUser();
		if (!rsp.checkRslt(sTools)) rsp.addRsltAddInfo("Init of SrvltReqTools failed."); 

		if (rsp.isOK()) 
		{
			QNDBacc2 dBAcc = new QNDBacc2();
			if (rsp.checkRslt(dBAcc))
			{
				String QNA = sTools.getStrVal("QNA");
				
				if(QNA.compareTo("RepPRBI") == 0) 
				{
					notHandled = false;
					// The handler's own result object replaces rsp, so its status and body decide
					// the page and the logging below.
					rsp = RepPRBI(dBAcc, sTools, user);
				}
				if(notHandled && QNA.compareTo("RepTExecBI") == 0) 
				{
					notHandled = false;
					rsp = RepTExecBI(dBAcc, sTools, user);
				}

				if(notHandled)
				{
					// QNA is HTML-encoded before it is echoed back in the page.
					String errMsg = "Wrong QNA '" + SFormatter.encodeHTML(QNA) + "'.";
					rsp.setString("<p id=\"RsltMsg\">" + errMsg + "</p>" + "<p id=\"RsltFailed\">" + "</p>");
					rsp.setInError(errMsg);
				}
				
				
			}
			// Closed after dispatch, so the builders can use the database for the whole request.
			dBAcc.close();
		}

		out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + "<html>" + rsp.getString() + "</html>");
    	// Logged after printing, so the client receives the page before the error is recorded.
    	if (!rsp.isOK()) SrvltReqTools.logErr(this, request, rsp);
	}
	
	private RsltString RepTExecBI(QNDBacc2 dBAcc, SrvltReqTools sTools, String user) {
		RsltString res = new RsltString(true);
		String resp;
		RsltString UID = new RsltString();
		
		ExecRepBld exrb = new ExecRepBld(dBAcc.m_DB, sTools,  "Upload");
		
		// Each step runs only if the one before succeeded, and each failure adds a note naming the
		// step that stopped.
		if (!res.checkRslt(exrb)) res.addRsltAddInfo("\"ExecRepBld()\" failed.");
		else 
		{
			exrb.bldExecRep();
			if (!res.checkRslt(exrb)) res.addRsltAddInfo("\"bldExecRep()\" failed.");
			else 
			{
				UID = exrb.save2DB();
				if (!res.checkRslt(UID)) res.addRsltAddInfo("\"save2DB()\" failed."); 
			}
		}
			
		// On failure the page carries the collected reason text; on success it carries the UID
		// returned by save2DB.
		if (res.notOK()) 
		{
			resp = "<p id=\"RsltFailed\">failed</p><p id=\"RsltMsg\">" + "Reporting execution report failed, reason: '"
					+ res.getRsltFinalMsg() + "'</p>";
			res.addRsltAddInfo("\"RepTExecBI\" failed.");
		}
		else resp =  "<p id=\"RsltOK\">OK</p><p id=\"UID\">" + UID.getString() + "</p>";

		res.setString(resp, false);
		return res;
	}

	private RsltString RepPRBI(QNDBacc2 dBAcc, SrvltReqTools sTools, String user) {
		RsltString res = new RsltString(true);
		String resp;
		boolean isDraft=false;
		boolean wTicket = false;
		RsltString UID = new RsltString();
		String tcExTitle = "";

		TRRepBld prb = new TRRepBld(dBAcc.m_DB, sTools,  "Upload");
		
		RsltString val = sTools.getVal("ProbStat");
		// A ProbStat of dr marks a draft; any other value treats the report as submitted.
		if(val.getString().compareTo("dr") == 0) isDraft = true;
		
		boolean isSub=!isDraft;
		
		val = sTools.getVal("wTicket");
		// Only the exact text true sets the ticket flag.
		if(val.getString().compareTo("true") == 0) wTicket = true;

		val = sTools.getVal("TCExUID");
		String tcExUid = val.getString();
		// With a TCExUID, its Cmpgn and Title attributes are joined, e.g. C1 and Login give C1:
		// Login, and added as the TCExTitle parameter before the report is built.
		if (tcExUid.length() > 0) 
		{
			val = prb.m_xDB.getAttrVal(tcExUid,"Cmpgn");
			if(val.isOK()) tcExTitle += val.getString() + ": ";
			
			val = prb.m_xDB.getAttrVal(tcExUid,"Title");
			if(val.isOK()) tcExTitle += val.getString();
			
			if (tcExTitle.length() > 0)
				sTools.add2ParamLst("TCExTitle", tcExTitle);
		}
		

		if (!res.checkRslt(prb)) res.addRsltAddInfo("\"ProbRepBld()\" failed.");
		else 
		{
			prb.bldProbRep(isDraft, isSub);
			if (!res.checkRslt(prb)) res.addRsltAddInfo("\"bldProbRep()\" failed.");
			else 
			{
				UID = prb.save2DB(user, isDraft, wTicket);
				if (!res.checkRslt(UID)) res.addRsltAddInfo("\"save2DB()\" failed."); 
				else
				{
					// Only submitted reports get a log entry, attached to the new document UID
					// under the remote user's name.
					if(isSub) //Write submission Message to DB
					{
						String title = "New Document";
						String txt = "A new document was created by Interface";
						prb.addLogX(UID.getString(), sTools.m_Req.getRemoteUser(), title, txt, "", "");
					}
				}
			}
		}
			
		if (res.notOK()) 
		{
			resp = "<p id=\"RsltMsg\">" + "Reporting a Technical Report failed, reason: '"
					+ res.getRsltFinalMsg() + "'</p>" + "<p id=\"RsltFailed\">" + "</p>";
			res.addRsltAddInfo("\"RepPRBI\" failed.");
		}
		else resp =  "<p id=\"RsltOK\">OK</p><p id=\"UID\">" + UID.getString() + "</p>";

		res.setString(resp, false);
		return res;
	}
}

/*
 * Servlet that maintains the admin tables for users, roles, products, releases, groups, systems
 * and branch entries. GET and POST both go to handleReq, which reads the "QNA" request parameter
 * and runs the one private handler it names. Each handler builds its own RsltString, reads
 * parameters through SrvltReqTools, inserts, updates or deletes through dBAcc.m_DB, and passes
 * res.isOK() to doCommit. handleReq then writes the outcome as HTML paragraphs, reports a
 * constraint status as an existing entry, mails the administrator about any other error, and
 * closes the database access. The roles adm, sp and dpl count as admin, and SetPW, SetGrp and
 * SetMail also let a user change their own row.
 */
import JalsaTix.UserMailTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.DBacc.QuerySet;
import com.valtevex.DBacc.SQLRslt;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNRscBundle;
import com.valtevex.QNservices.SrvltReqTools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin DB to maintain users etc.
 */

public class AdmUser extends HttpServlet {
	/**
	 * HttpServlet is Serializable, so the class keeps a fixed serialization ID.
	 */
	static final long serialVersionUID = 61940003L;


	
	/**
	 * Only delegates, so HttpServlet still routes requests to doGet or doPost by their HTTP
	 * method.
	 */
	@Override
	protected void service(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException {
		super.service(request, response);
	}	

	/**
	 * servlet method.
	 * @param	request
	 * @param	response
	 * @exception	IOException
	 * @exception	ServletException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse	response) throws IOException, ServletException {
		// GET and POST share handleReq, so every command works the same with either method.
		handleReq(request, response);
	}

	/**
	 * Handle post request.
	 * @param request
	 * @param response
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Same entry point as doGet; form posts and plain links reach the same dispatch.
		handleReq(request, response);
	}

	/**
	 * Actual handler for the request.
	 * @param request
	 * @param response
	 * @exception IOException
	 */
	public void handleReq(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Each branch below tests this flag before it checks QNA and clears it when it matches, so
		// at most one handler runs per request, and a true value at the end means no QNA value
		// matched.
		boolean notHandled = true;	//signal if the provided command was identified
		boolean isAdm = false;
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		// Starts OK; setup failures of the request tools or the database access mark it, and that
		// blocks the dispatch below.
		RsltString res = new RsltString(true);
		SrvltReqTools sTools = new SrvltReqTools(this, request);
		if (!res.checkRslt(sTools)) {
			res.addRsltAddInfo("Init of SrvltReqTools failed.");
		}
		QNDBacc2 dBAcc = new QNDBacc2();
		if (!res.checkRslt(dBAcc)) {
			res.addRsltAddInfo("Init of QNDBacc failed.");
		}
		res.checkRslt(dBAcc);
		
		//any of these roles counts as admin
		isAdm = request.isUserInRole("adm") || request.isUserInRole("sp") || request.isUserInRole("dpl");
		
		// Handlers run only if setup succeeded, and each handler's result replaces res. For
		// example, QNA=DelU fails every Add test, matches at DelU, clears notHandled and skips
		// every later test.
		if (res.isOK()) {
			if (notHandled && sTools.checkVal("QNA", "AddBrnch")) {
				notHandled = false;
				res = AddBrnch(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddU")) {
				notHandled = false;
				res = AddU(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddR")) {
				notHandled = false;
				res = AddR(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddP")) {
				notHandled = false;
				res = AddP(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddGrp")) {
				notHandled = false;
				res = AddGrp(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddProd")) {
				notHandled = false;
				res = AddProd(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddRel")) {
				notHandled = false;
				res = AddRel(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "AddSys")) {
				notHandled = false;
				res = AddSys(sTools, dBAcc, isAdm);
			}
			
			if (notHandled && sTools.checkVal("QNA", "DelBrnch")) {
				notHandled = false;
				res = DelBrnch(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelU")) {
				notHandled = false;
				res = DelU(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelR")) {
				notHandled = false;
				res = DelR(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelP")) {
				notHandled = false;
				res = DelP(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelGrp")) {
				notHandled = false;
				res = DelGrp(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelProd")) {
				notHandled = false;
				res = DelProd(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelRel")) {
				notHandled = false;
				res = DelRel(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "DelSys")) {
				notHandled = false;
				res = DelSys(sTools, dBAcc, isAdm);
			}
			
			if (notHandled && sTools.checkVal("QNA", "SetPW")) {
				notHandled = false;
				res = SetPW(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "SetGrp")) {
				notHandled = false;
				res = SetGrp(sTools, dBAcc, isAdm);
			}
			if (notHandled && sTools.checkVal("QNA", "SetMail")) {
				notHandled = false;
				res = SetMail(sTools, dBAcc, isAdm);
			}
			
			// An unknown or missing QNA becomes an error, so it takes the admin-mail path further
			// down.
			if (notHandled) {
				res.setInError("Wrong QNA.");
			}
		}
		// On success the handler's message goes out as is; the handlers have already HTML-encoded
		// the user input inside it.
		if (res.isOK()) {
			//all went well
			out.println("<p>" + res.getString() +"</p>");
		}
		// A constraint violation from the database is shown as an existing entry. setOK then
		// clears the error so that the notOK block below does not mail the administrator, which is
		// why this check has to come first.
		if (res.isInStat(RsltStatVal.CONSTRAINT)) { //DB error: constraint violation
			out.println("<p>" + res.getRsltFinalMsg() +"</p>");	
			out.println("<p>The entry already exists.</p>");
			res.setOK();
		}

		// Any other failure, including a wrong QNA or a refused authorization, lands here. The
		// labels come from the "QNLabels" bundle for the request locale.
		if (res.notOK()) {
			QNRscBundle resBndl = new QNRscBundle("QNLabels", sTools.m_Req.getLocale());

			//notify the administrator by mail
			UserMailTool mt = new UserMailTool(dBAcc.m_DB);
			String mMsg = "An error occured: " + res.getRsltFinalMsg();
			String subj = "QANav error at " + request.getRequestURL();
			String sender = resBndl.getString("valSenderMail");
			String senderClear = resBndl.getString("valSenderClear");
			// The HTML and plain-text bodies of the admin mail are the same string.
			mt.mailToAdm(subj, mMsg, mMsg, sender, senderClear);

			String errMsg1 = "Transaction is in error.";
			String errMsg2 = SFormatter.format("Error reason: {0}", res.getRsltFinalMsg());
			String errMsg3 = "The administrator was notified.";
			// The error is logged before the three paragraphs are written to the page.
			SrvltReqTools.logErr(this, request, res); 
			out.println("<p>" + errMsg1 +"</p>");	
			out.println("<p>" + errMsg2 +"</p>");	
			out.println("<p>" + errMsg3 +"</p>");	
		}

		// The database access is closed on every path that reaches the end, after any handler has
		// already committed.
		dBAcc.close();
	}

	/**
	 * Adds a branch as a "DataLst" row whose Name is the fixed "DevBranch" and whose Val is the
	 * "Brnch" parameter. A missing admin role is recorded in res before the parameter is read, and
	 * the later checkRslt calls on res decide the branches.
	 */
	private RsltString AddBrnch(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString rVal = sTools.getVal("Brnch");
		// Quotes become underscores before the insert, so the stored value and the echoed message
		// can differ from the input.
		String val = cleanStr(rVal.getString());
		if (!res.checkRslt(rVal)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			// The first argument matches the number of columns added below, two here.
			QuerySet qSet = new QuerySet(2, "DataLst");
			qSet.addQCol("Name", "DevBranch", false);
			qSet.addQCol("Val", val, true);

			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Insert in 'DataLst' failed.");
			}
		}
		// The commit decision follows res, so a failed insert or a refused request is not
		// committed as a success.
		dBAcc.m_DB.doCommit(res.isOK());

		// Built on every path but used only on success; encodeHTML is needed because handleReq
		// prints this text into HTML.
		String msg1 = "Branch '" + SFormatter.encodeHTML(val) + "' added."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Add Branch' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	
	/**
	 * Adds one group name to "UGroups" after quotes are replaced with underscores; the name is the
	 * only column.
	 */
	private RsltString AddGrp(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString grp = sTools.getVal("Grp");
		String group = cleanStr(grp.getString());
		if (!res.checkRslt(grp)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			QuerySet qSet = new QuerySet(1, "UGroups");
			qSet.addQCol("Name", group, false);

			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Insert in 'UserRoles' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());

		String msg1 = "Group '" + SFormatter.encodeHTML(group) + "' added to Groups."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Add Group' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Links a user to a product and release in "UserProds". As the existing comment notes, the
	 * user is not looked up first, and Prod and Rel are read only if the User check passed.
	 */
	private RsltString AddP(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString Prod = new RsltString();
		RsltString Rel = new RsltString();
		RsltString User = sTools.getVal("User");
		if (res.checkRslt(User)) {		//check if user exists: no check
			Prod = sTools.getVal("Prod");
			Rel = sTools.getVal("Rel");
		}
		// If User failed, Prod is still the empty RsltString from above. The boolean from this
		// check alone decides whether the insert runs.
		if (!res.checkRslt(Prod)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			QuerySet qSet = new QuerySet(3, "UserProds");
			qSet.addQCol("Name", User.getString(), true);
			qSet.addQCol("Prod", Prod.getString(), false);
			qSet.addQCol("Rel", Rel.getString(), false);
			
			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Insert in 'UserProds' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());

		String msg1 = "Product '" + SFormatter.encodeHTML(Prod.getString()) + "' added to user '" + SFormatter.encodeHTML(User.getString()) + "'."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Add Product' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Unlike the other handlers, the admin check wraps the whole body. A non-admin call reads no
	 * parameter, inserts nothing and never reaches doCommit; it only returns the error.
	 */
	private RsltString AddProd(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		} else {
			//get parms
			RsltString   rPrd = sTools.getVal("Prod");
			
			// Cleaning runs on the raw value before its result is checked, so the insert and the
			// message use the cleaned name.
			String prod = cleanStr(rPrd.getString());
			if (!res.checkRslt(rPrd)) {
				res.addRsltAddInfo("Retrieving the param failed.");
			} else {
				QuerySet qSet = new QuerySet(1, "Prods");
				qSet.addQCol("Name", prod, true);

				SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
				if (!res.checkRslt(aRes)) {
					res.addRsltAddInfo("Insert in 'Prods' failed.");
				}
			}
			dBAcc.m_DB.doCommit(res.isOK());

			String msg1 = "Product '" + SFormatter.encodeHTML(prod) + "' added to Products."; 
			if (res.notOK()) {
				res.addRsltAddInfo("'Add Product' failed.");
			} else {
				res.setString(msg1);
			}
		}
		return res;
	}

	/**
	 * Adds a role for a user in "UserRoles". Role is read only once User checks out, and otherwise
	 * stays the fresh RsltString that then fails or passes the check below.
	 */
	private RsltString AddR(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString Role = new RsltString();
		RsltString User = sTools.getVal("User");
		if (res.checkRslt(User)) {		//check if user exists: no check
			Role = sTools.getVal("Role");
		}
		if (!res.checkRslt(Role)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			QuerySet qSet = new QuerySet(2, "UserRoles");
			qSet.addQCol("Name", User.getString(), true);
			qSet.addQCol("Role", Role.getString(), false);

			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Insert in 'UserRoles' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());

		String msg1 = "Role '" + SFormatter.encodeHTML(Role.getString()) + "' added to user '" + SFormatter.encodeHTML(User.getString()) + "'."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Add Role' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	
	/**
	 * Adds a product and release pair to "ProdRels". Both values are cleaned, but only the result
	 * of the "Rel" lookup selects the insert branch.
	 */
	private RsltString AddRel(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString   rPrd = sTools.getVal("Prod");
		String prod = cleanStr(rPrd.getString());
		RsltString rRel = sTools.getVal("Rel");
		String rel = cleanStr(rRel.getString());
		if (!res.checkRslt(rRel)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			QuerySet qSet = new QuerySet(2, "ProdRels");
			qSet.addQCol("Prod", prod, false);
			qSet.addQCol("Rel", rel, false);

			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Insert in 'ProdRels' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());

		String msg1 = "Release '" + SFormatter.encodeHTML(rel) + "' added to Releases."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Add Release' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Adds one cleaned system name to "Systems"; the success message wraps the name alone in
	 * quotes.
	 */
	private RsltString AddSys(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString   rSys = sTools.getVal("Sys");
		String sys = cleanStr(rSys.getString());
		if (!res.checkRslt(rSys)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			QuerySet qSet = new QuerySet(1, "Systems");
			qSet.addQCol("Name", sys, false);

			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Insert in 'Systems' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());

		String msg1 = "'" + SFormatter.encodeHTML(sys) + "' added to Systems."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Add System' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}
	
	/**
	 * Creates a user in up to three steps: a "Users" row, then an optional "UserRoles" row, then
	 * an optional "UserProds" row. One doCommit at the end covers every step, and a mail notice
	 * goes out only after that commit.
	 */
	private RsltString  AddU(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get mandatory parms
		String sender = "";
		String senderClear = "";

		RsltString PW = new RsltString();
		RsltString Mail = new RsltString();
		QNRscBundle resBndl = new QNRscBundle("QNLabels", sTools.m_Req.getLocale());
		//get parms
		RsltString User = sTools.getVal("User"); 
		// Mandatory parameters are read in a chain. PW is read only if User passed, and Mail only
		// if PW passed, so the first failure leaves the later ones as empty RsltStrings.
		if (res.checkRslt(User)) {
			PW = sTools.getVal("PW");
		}
		if (res.checkRslt(PW)) {
			Mail = sTools.getVal("Mail");
		}
		//add optional parms
		String user = User.getString(); 
		user = cleanStr(user);
		
		String mail = Mail.getString();
		mail = cleanStr(mail);
		
		// UGroup is optional. getStrVal returns a plain String without a status, so it never marks
		// res.
		String group = sTools.getStrVal("UGroup");
		group = cleanStr(group);
		
		if (res.notOK()) {
			res.addRsltAddInfo("'Add User': Retrieving a parameter failed.");
		} else {
			// A transaction is started before the first insert so that the Role and Prod inserts
			// below belong to the same commit.
			dBAcc.m_DB.startTrans();
			QuerySet qSet = new QuerySet(4, "Users");
			//digest the PW for storage
			String dig = SFormatter.digestPBKDF2(PW.getString());
			//enter the values
			qSet.addQCol("Name", user, true);
			// Only the PBKDF2 digest is stored. The plain password from PW is still held and is
			// used in the mail text below.
			qSet.addQCol("PW", dig, false);
			qSet.addQCol("Mail", mail, false);
			qSet.addQCol("UGroup", group, false);
			
			SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("'Add User': Insert in 'Users' failed.");
			}
		}
		//execute next step only if previous one went OK
		if (res.isOK()) {
			// A Role row is added only if the parameter is present. Its value goes into the
			// QuerySet without cleanStr.
			if (sTools.hasVal("Role")) {
				RsltString Role = sTools.getVal("Role");
				QuerySet qSet = new QuerySet(2, "UserRoles");
				qSet.addQCol("Name", user, false);
				qSet.addQCol("Role", Role.getString(), true);

				SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
				if (!res.checkRslt(aRes)) {
					res.addRsltAddInfo("'Add User': Insert in 'Role' failed.");
				}
			}
		}
		if (res.isOK()) {
			if (sTools.hasVal("Prod")) {
				RsltString Prod = sTools.getVal("Prod");
				// A present but empty "Prod" parameter adds no product row. For example, Prod=""
				// skips this block, while Prod="X" inserts one row together with the "Rel" value.
				if (Prod.getString().length() > 0) {
					RsltString Rel = sTools.getVal("Rel");
					QuerySet qSet = new QuerySet(3, "UserProds");
					qSet.addQCol("Name", user, true);
					qSet.addQCol("Prod", Prod.getString(), false);
					qSet.addQCol("Rel", Rel.getString(), false);

					SQLRslt aRes = dBAcc.m_DB.insert(qSet); 
					if (!res.checkRslt(aRes)) {
						res.addRsltAddInfo("'Add User': Insert in 'Prod' failed.");
					}
				}
			}
		}
		// Covers every insert above. A failed Role insert, for example, leaves res not OK, so the
		// Users row is not committed either.
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "User '" + SFormatter.encodeHTML(user) + "' added to user list."; 
		if (res.isOK()) {
			//OK: enter it in the DB, now send a note to the user via mail if wanted (i.e. if an address was provided)
			if (Mail.getString().length() > 0) {
				//prepare the notification note to the user
				UserMailTool mt = new UserMailTool(dBAcc.m_DB);
				// The mail is sent only if a Mail value was given and the mail tool set up without
				// error.
				if (res.checkRslt(mt)) {
					//subject line
					String subj = SFormatter.decodeHTML(resBndl.getString("msgNewUserQANav")); 
					// Base URL for the links. The account page is that URL plus "Admin/", and the
					// main application link is the URL alone.
					String theUrl = sTools.getUrl4AccMgmt();
					//main area of the mail: html
					String hMsg = "<p>" + resBndl.getString("msgDearUser") + "</p>";
					hMsg += "<p>" + resBndl.getString("msgQANAdmHasNA") + "</p>";

					hMsg += "<p>";
					hMsg += SFormatter.format(resBndl.getString("msgYourUID"), user);
					hMsg += "</p>";
					hMsg += "<p>";
					hMsg += SFormatter.format(resBndl.getString("msgYourPW"), PW.getString());
					hMsg += "</p>";
					hMsg += "<p>" + resBndl.getString("msgPlsLogonTo") + "</p>";
					hMsg += "<p><a href=\"" + theUrl + "Admin/\">" + theUrl + "Admin/" + "</a></p>";
					hMsg += "<p>" + resBndl.getString("msgAndChgPWImi") + "</p>";

					hMsg += "<p>" + resBndl.getString("msgToWorkQANav") + "</p>";
					hMsg += "<p><a href=\"" + theUrl + "\">" + theUrl + "</a></p>";
					hMsg += "<p>" + resBndl.getString("msgAutoMsg") + "</p>";
					
					//plain text version of the mail
					String tMsg = resBndl.getString("msgDearUser");
					tMsg += "\n" + resBndl.getString("msgQANAdmHasNA");

					tMsg += "\n" + SFormatter.format(resBndl.getString("msgYourUID"), user);
					tMsg += "\n" + SFormatter.format(resBndl.getString("msgYourPW"), PW.getString());
					tMsg += "\n" + resBndl.getString("msgPlsLogonTo");
					tMsg += "\n" + theUrl + "Admin/";
					tMsg += "\n" + resBndl.getString("msgAndChgPWImi");

					tMsg += "\n" + resBndl.getString("msgToWorkQANav");
					tMsg += "\n" + theUrl;
					tMsg += "\n" + resBndl.getString("msgAutoMsg");
					
					//send it out; the DB changes are already committed
					sender = resBndl.getString("valSenderMail");
					senderClear = resBndl.getString("valSenderClear");
					
					// The recipient is passed as the user name, not as the mail parameter.
					Rslt mRes = mt.mailToUser(user, subj, hMsg, tMsg, sender, senderClear);
					if (res.checkRslt(mRes)) {
						msg1 += "<p>A notification note has been sent to the user.";
					}
				}
				// A mail failure makes the request report an error, and handleReq then mails the
				// administrator, even though the user rows are already committed.
				if (res.notOK()) {
					res.addRsltAddInfo("'Add User': Sending out the mail failed.");
				} else {
					res.setString(msg1);
				}
			} else {
				res.setString(msg1);
			}
		}
		
		return res;
	}
	
	/**
	 * Clean a string from single and double quotes.
	 * This string will be entered in the DB. 
	 * @param p_Val
	 * @return Cleaned string
	 */
	private String cleanStr(String p_Val) {
		// replaceAll takes a regex, but a single quote has no special meaning there, so both calls
		// replace literally. For example, it's "a" becomes it_s _a_. A null p_Val throws
		// NullPointerException.
		String val = p_Val.replaceAll("'", "_");
		val = val.replace("\"", "_");
		return val;
	}
	
	/**
	 * Deletes "DataLst" rows whose Name is "DevBranch" and whose Val matches the "Val" parameter.
	 * The value is escaped with escapeStr2 and placed inside the quoted WHERE text.
	 */
	private RsltString DelBrnch(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString rVal = sTools.getVal("Val");
		if (!res.checkRslt(rVal)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String val = rVal.getString();
			val = dBAcc.m_DB.escapeStr2(val);
			String whereStat = "Name = 'DevBranch' AND Val = '" + val + "'";
			Rslt aRes = dBAcc.m_DB.delete("DataLst", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete of Branch failed.");
			}
		}
		// Reached on the error path too, so the transaction started above is always closed with a
		// decision.
		dBAcc.m_DB.doCommit(res.isOK());
		// The message shows the raw parameter HTML-encoded, not the escaped SQL form.
		String msg1 = "Branch '" + SFormatter.encodeHTML(rVal.getString()) + "' was deleted."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Branch' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	
	/**
	 * Deletes the "UGroups" rows whose Name equals the escaped "Grp" value.
	 */
	private RsltString DelGrp(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString grp = sTools.getVal("Grp");
		if (!res.checkRslt(grp)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String group = grp.getString();
			group = dBAcc.m_DB.escapeStr2(group);
			String whereStat = "Name = '" + group + "'";
			Rslt aRes = dBAcc.m_DB.delete("UGroups", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'UGroups' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "Group '" + SFormatter.encodeHTML(grp.getString()) + "' was deleted."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Grp' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Deletes one user, product and release row from "UserProds". All three values are read up
	 * front and escaped, but only the "Prod" result chooses the delete branch.
	 */
	private RsltString DelP(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString rUser = sTools.getVal("User");
		RsltString rProd = sTools.getVal("Prod");
		RsltString rRel  = sTools.getVal("Rel");
		if (!res.checkRslt(rProd)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String user = rUser.getString();
			user = dBAcc.m_DB.escapeStr2(user);

			String prod = rProd.getString();
			prod = dBAcc.m_DB.escapeStr2(prod);

			String rel = rRel.getString();
			rel = dBAcc.m_DB.escapeStr2(rel);

			// All three conditions must match, so an entry with the same product and a different
			// release stays.
			String whereStat = "Name = '" + user + "' AND Prod = '" + prod + "' AND Rel = '" + rel + "'";
			Rslt aRes = dBAcc.m_DB.delete("UserProds", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'UserProds' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Product' failed.");
		} else {
			res.setString("Product '" + SFormatter.encodeHTML(rProd.getString()) + "' was deleted for user '" + SFormatter.encodeHTML(rUser.getString()) + "'.");
		}
		return res;
	}
	
	/**
	 * Deletes the "Prods" rows whose Name equals the escaped "Prod" value.
	 */
	private RsltString DelProd(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString rPrd = sTools.getVal("Prod");
		if (!res.checkRslt(rPrd)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String prod = rPrd.getString();
			prod = dBAcc.m_DB.escapeStr2(prod);
			String whereStat = "Name = '" + prod + "'";
			Rslt aRes = dBAcc.m_DB.delete("Prods", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'Prods' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "Product '" + SFormatter.encodeHTML(rPrd.getString()) + "' was deleted."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Prod' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Deletes one role of one user from "UserRoles". As in AddR, Role is read only if User passed,
	 * and Role's check gates the delete.
	 */
	private RsltString DelR(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString Role = new RsltString();
		RsltString User = sTools.getVal("User");
		if (res.checkRslt(User)) {		//check if user exists: no check
			Role = sTools.getVal("Role");
		}
		if (!res.checkRslt(Role)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String user = User.getString();
			user = dBAcc.m_DB.escapeStr2(user);
			String role = dBAcc.m_DB.escapeStr2(Role.getString());
			String whereStat = "Name = '" + user + "' AND Role = '" + role + "'";
			Rslt aRes = dBAcc.m_DB.delete("UserRoles", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'UserRoles' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "Role '" + SFormatter.encodeHTML(Role.getString()) + "' was deleted for user '" + SFormatter.encodeHTML(User.getString()) + "'."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Role' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	
	/**
	 * Deletes the "ProdRels" rows that match both the escaped product and the escaped release. The
	 * branch is chosen by the "Rel" result only.
	 */
	private RsltString DelRel(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString rPrd = sTools.getVal("Prod");
		RsltString rRel = sTools.getVal("Rel");
		if (!res.checkRslt(rRel)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();

			String prod = rPrd.getString();
			prod = dBAcc.m_DB.escapeStr2(prod);

			String rel = rRel.getString();
			rel = dBAcc.m_DB.escapeStr2(rel);

			String whereStat = "Prod = '" + prod + "' AND Rel = '" + rel + "'";
			Rslt aRes = dBAcc.m_DB.delete("ProdRels", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'ProdRels' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "Release '" + SFormatter.encodeHTML(rRel.getString()) + "' was deleted."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Rel' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Deletes the "Systems" rows whose Name equals the escaped "Sys" value.
	 */
	private RsltString DelSys(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString rSys = sTools.getVal("Sys");
		if (!res.checkRslt(rSys)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String sys = rSys.getString();
			sys = dBAcc.m_DB.escapeStr2(sys);
			String whereStat = "Name = '" + sys + "'";
			Rslt aRes = dBAcc.m_DB.delete("Systems", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'Systems' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "System '" + SFormatter.encodeHTML(rSys.getString()) + "' was deleted."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del Sys' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}

	/**
	 * Removes a user from "UserProds", then "UserRoles", then "Users", all with the same Name
	 * condition, in one transaction. Each later delete runs only if the previous one succeeded.
	 */
	private RsltString DelU(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		if (!isAdm) {
			res.setInError("You are not authorized to execute this task.");
		}
		//get parms
		RsltString User = sTools.getVal("User");
		if (!res.checkRslt(User)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			String user = User.getString();
			user = dBAcc.m_DB.escapeStr2(user);
			String whereStat = "Name = '" + user + "'";
			Rslt aRes = dBAcc.m_DB.delete("UserProds", whereStat);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'UserProds' failed.");
			} else {
				// Runs only after the UserProds delete succeeded, and replaces aRes with its own
				// result.
				aRes = dBAcc.m_DB.delete("UserRoles", whereStat);
			}
			// When the UserProds delete has failed, aRes still holds that failure, so this check
			// fails as well and adds a second message, and the "Users" row is not touched.
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Delete from 'UserRoles' failed.");
			} else {
				aRes = dBAcc.m_DB.delete("Users", whereStat);
				if (!res.checkRslt(aRes)) {
					res.addRsltAddInfo("Delete from 'Users' failed.");
				}
			}
		}
		// A single commit decision covers all three deletes.
		dBAcc.m_DB.doCommit(res.isOK());
		String msg1 = "User '" + SFormatter.encodeHTML(User.getString()) + "' was deleted."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Del User' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}
	
	/**
	 * Sets the "UGroup" column of one "Users" row. The request may proceed if the target user
	 * equals the logged-in remote user or if the caller counts as admin.
	 */
	private RsltString SetGrp(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		String LogUser = sTools.m_Req.getRemoteUser();
		RsltString User = sTools.getVal("User");
		// compareTo equal to 0 means the target is the caller's own account, so no admin role is
		// needed.
		if (User.getString().compareTo(LogUser) == 0) {
			//admins may change the group for any user, all others only for themselves
		} else {
			if (!isAdm) {
				res.setInError("You are not authorized to execute this task.");
			}
		}
		RsltString Grp = sTools.getVal("UGroup");
		if (!res.checkRslt(Grp)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			QuerySet qSet = new QuerySet(2, "Users");
			// Name goes in as the key column that selects the row for update, and UGroup as the
			// value column.
			qSet.addKeyCol("Name", User.getString(), true);
			qSet.addQCol("UGroup", Grp.getString(), false);

			SQLRslt aRes = dBAcc.m_DB.update(qSet);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Update of 'Users' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		
		String msg1 = "The group for user '" + SFormatter.encodeHTML(User.getString()) + "' was updated."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Set Group' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}
	
	/**
	 * Same self-or-admin rule as SetGrp, applied to the "Mail" column. The new address is cleaned
	 * of quotes before the update.
	 */
	private RsltString SetMail(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		String LogUser = sTools.m_Req.getRemoteUser();
		RsltString User = sTools.getVal("User");
		if (User.getString().compareTo(LogUser) == 0) {
			//admins may change the mail ID for any user, all others only for themselves
		} else {
			if (!isAdm) {
				res.setInError("You are not authorized to execute this task.");
			}
		}
		RsltString Mail = sTools.getVal("Mail");
		if (!res.checkRslt(Mail)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			String mail = Mail.getString();
			mail = cleanStr(mail);
			dBAcc.m_DB.startTrans();
			QuerySet qSet = new QuerySet(2, "Users");
			qSet.addKeyCol("Name", User.getString(), true);
			qSet.addQCol("Mail", mail, false);

			SQLRslt aRes = dBAcc.m_DB.update(qSet);
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Update of 'Users' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		
		String msg1 = "The mail ID for user '" + SFormatter.encodeHTML(User.getString()) + "' was updated."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Set Mail' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}
	
	/**
	 * Same self-or-admin rule as SetGrp. The new password is stored only as its PBKDF2 digest in
	 * the "PW" column of the user's row.
	 */
	private RsltString SetPW(SrvltReqTools sTools, QNDBacc2 dBAcc, boolean isAdm) {
		RsltString res = new RsltString(true);
		RsltString User = sTools.getVal("User");
		String LogUser = sTools.m_Req.getRemoteUser();
		if (User.getString().compareTo(LogUser) == 0) {
			//admins may change the password for any user, all others only for themselves
		} else {
			if (!isAdm) {
				res.setInError("You are not authorized to execute this task.");
			}
		}
		RsltString PW = sTools.getVal("PW");
		if (!res.checkRslt(PW)) {
			res.addRsltAddInfo("Retrieving the param failed.");
		} else {
			dBAcc.m_DB.startTrans();
			QuerySet qSet = new QuerySet(2, "Users");
			//digest the string
			String dig = SFormatter.digestPBKDF2(PW.getString());
			//update the entry
			qSet.addKeyCol("Name", User.getString(), true);
			// The digest replaces the stored value. The plain password is not kept and, unlike in
			// AddU, no mail is sent.
			qSet.addQCol("PW", dig, false);
			SQLRslt aRes = dBAcc.m_DB.update(qSet); 
			if (!res.checkRslt(aRes)) {
				res.addRsltAddInfo("Update of 'Users' failed.");
			}
		}
		dBAcc.m_DB.doCommit(res.isOK());
		
		String msg1 = "The password for user '" + SFormatter.encodeHTML(User.getString()) + "' was updated."; 
		if (res.notOK()) {
			res.addRsltAddInfo("'Set PW' failed.");
		} else {
			res.setString(msg1);
		}
		return res;
	}
}

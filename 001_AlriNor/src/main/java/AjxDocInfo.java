/*
 * Serves lookup requests for a web client: the QNA parameter picks one of eight queries and Val
 * supplies its argument. Each query is answered from a relational table or from an XML document
 * store reached through a bridge on the same database handle. Each helper assembles its reply by
 * hand as a string. Value lists come back as a JSON object wrapped in a paragraph tag, and URL
 * lookups as a bare JSON object whose msg carries a view URL. An unrecognised QNA yields a bare
 * JSON failure object, and the database access object is closed after the reply is printed.
 */
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;
import com.valtevex.Basics.SetList;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNxDBbridge;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.QNservices.UserTool;
import com.valtevex.XMLDB.XMLDB;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjxDocInfo extends HttpServlet {
	static final long serialVersionUID = 61940016L;  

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
		String json = "";

		response.setContentType("text/xml");
		// out to the client ---------------------------
		PrintWriter out = response.getWriter();

		Rslt res = new Rslt(true);
		QNDBacc2 dBAcc = new QNDBacc2();
		SrvltReqTools sTools = new SrvltReqTools(this, request);
		// The bridge shares the access object's database handle, so it is built after dBAcc and is
		// usable only until dBAcc.close() at the end of the handler.
		QNxDBbridge xDBB = new QNxDBbridge(dBAcc.m_DB);
		if (!res.checkRslt(sTools)) res.addRsltAddInfo("Init of SrvltReqTools failed."); 

		if (res.isOK()) 
		{
			
			String QNA = sTools.getVal("QNA").getString();
			String val = sTools.getVal("Val").getString();

			// The first four checks run whatever notHandled holds, the later ones only while it is
			// still true; since every name differs, at most one branch sets json either way.
			if (QNA.compareTo("GetAssgnLst") == 0)
			{
				notHandled = false;
				json = GetAssgnLst(dBAcc,val);
			}

			if (QNA.compareTo("GetDBDataLst") == 0)
			{
				notHandled = false;
				json = GetDBDataLst(dBAcc, val);
			}

			if (QNA.compareTo("GetTRInfoByTicket") == 0)
			{
				notHandled = false;
				json = GetTRInfoByTicket(xDBB, val);
			}

			if (QNA.compareTo("GetURLbyTicket") == 0)
			{
				notHandled = false;
				json = GetURLbyTicket(xDBB, val);
			}

			if (notHandled && QNA.compareTo("GetURLbyExtID") == 0)
			{
				notHandled = false;
				json = GetURLbyExtID(xDBB, val);
			}

			if (notHandled && QNA.compareTo("GetURL4CRbyExtID") == 0)
			{
				notHandled = false;
				json = GetURL4CRbyExtID(xDBB, val);
			}

			if (notHandled && QNA.compareTo("GetURLbyUID") == 0)
			{
				notHandled = false;
				json = GetURLbyUID(xDBB, val);
			}

			if (notHandled && QNA.compareTo("GetVers4Appl") == 0)
			{
				notHandled = false;
				json = GetVers4Appl(dBAcc, val);
			}

			// Reached when QNA matches none of the eight names; if setup failed this whole block
			// is skipped and json stays empty, so an empty line is printed.
			if (notHandled)
			{
				String msg = "Unknown request.";
				json = "{ \"isOK\" : \"false\", \"msg\" : \"" + msg + "\" }";
			}
		}

		// Message to User ---------------------------------------
		out.println(json);

		dBAcc.close();

	}

	// escapes a value for use inside a single-quoted SQL literal
	private static String escSQL(String p_s)
	{
		// Backslashes are doubled and single quotes are doubled, so a\b'c becomes a\\b''c; null
		// passes through as null.
		if (p_s == null) return null;
		return p_s.replace("\\", "\\\\").replace("'", "''");
	}

	private String GetAssgnLst(QNDBacc2 p_dBAcc, String p_Role)
	{
		String isOK = "false";
		String json="";

		boolean notNew = false;
		UserTool ut = new UserTool(p_dBAcc.m_DB);
		RsltTable assgnLst;
		// An empty role lists services instead of users; either way the table's first column is
		// the id and the second is used in the label.
		if(p_Role.length() < 1 ) assgnLst = ut.getSrvcLst();
		else assgnLst = ut.getUserLst(p_Role);

		int x = assgnLst.getRowNum();
		if (assgnLst.isOK()) isOK = "true";

		json = "<p>{\"response\":{\"isOK\" : \"" + isOK;
		json += "\", \"lst\": [";

		for(int i=0; i < x ; i++)
		{
			// Each entry is a two-element array of id and display text, e.g. cells A1 and Tester
			// give ["A1", "A1 - Tester"].
			String row = "[\"" + assgnLst.getCell(0,i) + "\", \"" + assgnLst.getCell(0,i) + " - " + assgnLst.getCell(1,i) + "\"]";
			// notNew puts a comma before every entry except the first, so the array stays valid
			// for any row count.
			if (notNew) json += ", ";
			json += row;
			notNew = true;
		}

		json += "]}}</p>"; 

		return json;
	}
	private String GetDBDataLst(QNDBacc2 p_dBAcc, String p_val)
	{
		String json="";
		boolean notNew = false;

		String tableName = "DataLst";
		String appx = " WHERE Name = '" + escSQL(p_val) + "'";
		// BINARY ordering compares bytes, so values sort descending case-sensitively, e.g. b
		// before a before B.
		appx += " ORDER BY BINARY Val DESC";
		String[] colNames = new String[1];
		colNames[0] = "Val";
		RsltTable rTbl = p_dBAcc.m_DB.select(tableName, colNames, appx);

		// On a failed select the reply keeps the same wrapper with isOK false and an empty vals
		// array once the shared closing text is appended.
		if (!rTbl.notOK())
		{
			json = "<p>{\"response\":{\"isOK\" : \"true\", \"vals\": [";
			int x = rTbl.size();
			for (int i=0; i<x; i++)
			{
				String val = rTbl.getCell(0, i);
				// Values are encoded for HTML input fields before being quoted into the list.
				val = SFormatter.encode4InpHTML(val);
				if (notNew) json += ", ";
				json += "\"" + val + "\"";

				notNew = true;
			}		
		}
		else json = "<p>{\"response\":{\"isOK\" : \"false\", \"vals\": [";

		json += "]}}</p>"; 

		return json;
	}

	private String GetTRInfoByTicket(QNxDBbridge xDBB, String p_val) 
	{

		String json="";
		XMLDB xDB = xDBB.m_xDB;

		// A one-row filter of attribute name and value pairs: here Ticket must equal the given
		// value.
		Rslt2DArray attrLst = new Rslt2DArray(2,1);
		String[] row = new String[2];
		row[0]="Ticket";
		row[1] = p_val;

		attrLst.add(row);

		SetList lstUID = xDB.getNodesByAttr("ProbReport", attrLst);

		// When no report carries the ticket, the message itself becomes the only entry of vals;
		// the closing brackets come from the shared append below.
		if(lstUID.size() < 1) json = "<p>{\"response\":{\"isOK\" : \"false\", \"vals\": [\"Document not found.\"";
		else
		{
			// Only the first matching node is used; its reply lists UID, ticket, encoded title and
			// status in that fixed order.
			String UID = lstUID.getString(0);
			json = "<p>{\"response\":{\"isOK\" : \"true\", \"vals\": [";
			json += "\"" + UID + "\"";
			json += ", \"" + p_val + "\"";

			RsltString rVal = xDB.getAttrVal(UID,"Title");
			String val = SFormatter.encode4InpHTML(rVal.getString());
			json += ", \"" + val + "\"";

			rVal = xDB.getAttrVal(UID,"ProbStat");
			json += ", \"" + rVal.getString() + "\"";
		}

		json += "]}}</p>"; 

		return json;
	}



	private String GetURLbyExtID(QNxDBbridge xDBB, String p_val) {
		String json = "";

		Rslt2DArray attrLst = new Rslt2DArray(2,1);
		String[] row = new String[2];
		row[0]="ExtID";
		row[1] = p_val;
		attrLst.add(row);

		// Searching only ProbReport nodes means an ExtID held by another document type reports not
		// found.
		SetList lstUID = xDBB.m_xDB.getNodesByAttr("ProbReport", attrLst);
		if(lstUID.size() < 1) 
		{
			json = "{ \"isOK\" : \"false\", \"msg\" : \"ExtID not found.\" }";
		}
		else
		{
			String val = lstUID.get(0);
			json = "{ \"isOK\" : \"true\", \"msg\" : \"VTRFr.jsp?QNA=ViewTR&UID=" + val +"\" }";
		}

		return json;
	}

	private String GetURL4CRbyExtID(QNxDBbridge xDBB, String p_val) {
		String json = "";

		Rslt2DArray attrLst = new Rslt2DArray(2,1);
		String[] row = new String[2];
		row[0]="ExtID";
		row[1] = p_val;
		attrLst.add(row);


		// Same lookup as GetURLbyExtID but restricted to ChgReq nodes, which open in their own
		// view page.
		SetList lstUID = xDBB.m_xDB.getNodesByAttr("ChgReq", attrLst);
		if(lstUID.size() < 1) 
		{
			json = "{ \"isOK\" : \"false\", \"msg\" : \"ExtID not found.\" }";
		}
		else
		{
			String val = lstUID.get(0);
			json = "{ \"isOK\" : \"true\", \"msg\" : \"VCRRepFr.jsp?QNA=ViewCR&UID=" + val +"\" }";
		}

		return json;
	}

	private String GetURLbyTicket(QNxDBbridge xDBB, String p_val) 
	{
		String json = "";

		Rslt2DArray attrLst = new Rslt2DArray(2,1);
		String[] row = new String[2];
		row[0]="Ticket";
		row[1] = p_val;
		attrLst.add(row);

		// Without a node name the search covers every node type, so the first hit is handed to
		// GetURLbyUID to choose the view page from its actual name.
		SetList lstUID = xDBB.m_xDB.getNodesByAttr(attrLst);
		if(lstUID.size() < 1) 
		{
			json = "{ \"isOK\" : \"false\", \"msg\" : \"Document not found.\" }";
		}
		else
		{
			json = GetURLbyUID(xDBB, lstUID.get(0));
		}

		return json;
	}

	private String GetURLbyUID(QNxDBbridge xDBB, String p_val) 
	{
		String json;

		// Preset failure reply, kept when the UID has no node or its name is not one of the listed
		// types.
		json = "{ \"isOK\" : \"false\", \"msg\" : \"Document not found.\" }";
		RsltString rName = xDBB.m_xDB.getNodeName(p_val);

		if(rName.isOK())
		{
			String name = rName.getString();
			// Cmpgn, ShpDoc, TestCase, TCExec and TCSet share the generic document view; ChgReq,
			// Fix, IssReport and ProbReport each get their own page.
			if (name.compareTo("Cmpgn")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VQANavDoc?QNA=ViewDoc&UID=" + p_val + "\" }";
			}
			else if (name.compareTo("ChgReq")==0 ) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VCRRepFr.jsp?QNA=ViewCR&UID=" + p_val +"\" }";
			} 
			else if (name.compareTo("Fix")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VFixFr.jsp?QNA=ViewFix&UID=" + p_val +"\" }";
			} 
			else if (name.compareTo("IssReport")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VIssRepFr.jsp?QNA=ViewIss&UID=" + p_val +"\" }";
			} 
			else if (name.compareTo("ProbReport")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VTRFr.jsp?QNA=ViewTR&UID=" + p_val +"\" }";

			} 
			else if (name.compareTo("ShpDoc")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VQANavDoc?QNA=ViewDoc&UID=" + p_val + "\" }";

			} 
			else if (name.compareTo("TestCase")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VQANavDoc?QNA=ViewDoc&UID=" + p_val + "\" }";

			} 
			else if (name.compareTo("TCExec")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VQANavDoc?QNA=ViewDoc&UID=" + p_val + "\" }";

			} 
			else if (name.compareTo("TCSet")==0) 
			{
				json = "{ \"isOK\" : \"true\", \"msg\" : \"VQANavDoc?QNA=ViewDoc&UID=" + p_val + "\" }";

			} 

		}

		return json;
	}
	
	private String GetVers4Appl(QNDBacc2 p_dBAcc, String p_val) 
	{
		String json="";
		boolean notNew = false;

		String tableName = "ProdRels";
		// Rel values of rows whose Prod matches, sorted byte-wise descending and HTML-encoded the
		// same way as in GetDBDataLst.
		String appx = " WHERE Prod='" + escSQL(p_val) + "'";
		appx += " ORDER BY BINARY Rel DESC";
		String[] colNames = new String[1];
		colNames[0] = "Rel";
		RsltTable rTbl = p_dBAcc.m_DB.select(tableName, colNames, appx);

		if (!rTbl.notOK())
		{
			json = "<p>{\"response\":{\"isOK\" : \"true\", \"vals\": [";
			int x = rTbl.size();
			for (int i=0; i<x; i++)
			{
				String val = rTbl.getCell(0, i);
				val = SFormatter.encode4InpHTML(val);
				if (notNew) json += ", ";
				json += "\"" + val + "\"";

				notNew = true;
			}		
		}
		else json = "<p>{\"response\":{\"isOK\" : \"false\", \"vals\": [";

		json += "]}}</p>"; 

		return json;
	}



}

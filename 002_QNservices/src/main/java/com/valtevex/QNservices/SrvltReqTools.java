package com.valtevex.QNservices;

import com.valtevex.Basics.IRslt;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltLst;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Tools to handle servlet requests, both single and multipart requests.
 * Uploaded file content of multipart requests can be handled.
 * 
 * In order to read strings from the request or servlet the request must be processed
 * as follows (which is for any request and processing):
 * The constructor as well as the servlet intialisation precedes any further call:
 *   m_ReqTools=new SrvltReqTools(this, p_Req);
 *   m_Req=p_Req;
 *   m_Resp=p_Resp;
 *   
 *   Now it is possible to use:
 *     - getVal(...)
 *     - isExpVal(...)
 *     - hasVal(...)
 *     - conversions on the returned strings:
 *     	 - SFormatter.conv2HTML(...)
 *     	 - SFormatter.conv2JS(...)
 *   	   - SFormatter.conv2XML(...)
 *   
 *   The built-in parameter list can be extended before reading the strings by:
 *     - add2ParamLst(...)
 *   No modifications should be done after retrieval started.
 *
 */
public class SrvltReqTools extends Rslt {
	/** Calling servlet. */
	public HttpServlet m_Srvl;
	/** Calling request. */
	public HttpServletRequest m_Req;
	/** The list is set correctly.*/
	private boolean m_IsLoaded;
	/** General parameter list. */
	private RsltTable m_ParamTbl;
	/** Request is of multi type. */
	private boolean m_IsMulti;
	/** Encoding scheme used for converting parameters to UTF-8. */
	private String m_enc; 
	/** List of uploaded files, if request is of multi type. */
	public RsltLst<FileItem> m_LstFItem;
	
	/**
	 * Constructor. Build up parameter list, both for single and multi type.
	 * @param p_Srvl
	 * @param p_Req
	 */
	public SrvltReqTools(HttpServlet p_Srvl, HttpServletRequest p_Req) {
		super();
		setOK();
		Rslt aRes=new Rslt(true);
		m_Srvl=p_Srvl;
		m_Req=p_Req;
		m_IsMulti=false;
		m_IsLoaded=false;
		// Encoding of the raw parameter strings; getVal converts every value from it to UTF-8.
		m_enc="ISO-8859-1";
		// Always builds m_ParamTbl, so add2ParamLst also works for non-multipart requests.
		aRes=bldParamLst(p_Req);
		checkRslt(aRes);
	}

	/**
	 * Add a parameter list to the built-in parameter list.
	 * The added parameter list must be an RsltTable with two columns:
	 * First column Name, second col Value 
	 * @param p_ParamLst
	 * @return
	 */
	public Rslt add2ParamLst(RsltTable p_ParamLst) {
		Rslt res=new Rslt(true);
		// m_IsLoaded is set only if the table is still OK after adding. Until then, getVal ignores
		// the table for non-multipart requests.
		m_ParamTbl.addRange(p_ParamLst);
		if (res.checkRslt(m_ParamTbl))
			m_IsLoaded=true;
		return res;
	}
	
	/**
	 * Add a parameter to the built-in parameter list.
	 * @param p_Name
	 * @param p_Val
	 * @return
	 */
	public Rslt add2ParamLst(String p_Name, String p_Val) {
		Rslt res=new Rslt(true);
		String[] row=new String[2];
		row[0]=p_Name; row[1]=p_Val;
		m_ParamTbl.add(row);
		if (res.checkRslt(m_ParamTbl))
			m_IsLoaded=true;
		return res;
	}
	
	/**
	 * Build a 'generalised' parameter list after the model of a ready build from a multi-part request.
	 * @param p_Req
	 * @return
	 */
	private Rslt bldParamLst(HttpServletRequest p_Req) {
		Rslt res=new Rslt(true);
		m_ParamTbl=new RsltTable();
		m_ParamTbl.setColSize(2);
		// A multipart body is parsed once here. Its form fields can then be reached only through
		// m_ParamTbl, not through getParameter.
		m_IsMulti=ServletFileUpload.isMultipartContent(p_Req);
		if (m_IsMulti) {
			addRsltAddInfo("Request is multipart.");
			try {
				// m_LstFItem exists only for multipart requests and stays null otherwise.
				m_LstFItem=new RsltLst<FileItem>(1);
				DiskFileItemFactory dfif=new DiskFileItemFactory();
			  ServletFileUpload sfu = new ServletFileUpload(dfif); 
				List<FileItem> items = sfu.parseRequest(p_Req); 
	      Iterator<FileItem> iter = items.iterator(); 
	      while (iter.hasNext()) { 
	          FileItem item = iter.next(); 
	          String fldName=item.getFieldName();
	          if (item.isFormField()) {
	              // Decoded with the part's charset or the library default ISO-8859-1, which
	              // matches m_enc.
	              String val = item.getString();
	              String[] row=new String[2];
	              row[0]=fldName; row[1]=val;
	              m_ParamTbl.add(row);
	          } else {
	          	m_LstFItem.add(item);
	          	// The list is marked OK once it holds a file.
	          	m_LstFItem.setOK();
	          }
	      }
			} catch (Exception excp) {
				res.setRsltByExcp(excp);
			}
		}
		if (res.notOK())
			res.addRsltAddInfo("'SrvltReqTools.bldParamLst(...)' failed.");
		return res;
	}
	
	/**
	 * Retrieve a string value and check for availability.
	 * @param p_Name of the parameter.
	 * @return The value; if it was not provided, this is set in error.
	 */
	public String checkParam(String p_Name) {
		RsltString res=getVal(p_Name);
		// A missing parameter puts this object in error, so later isExpVal calls fail as well.
		if (!res.isOK())
			setInError("SrvltReqTools.checkParam(): '"+p_Name+"' was not provided.");
		String val=res.getString();
		return val;
	}

	/**
	 * Check for a parameter value if the value corresponds to the expected.
	 * @param p_Name
	 * @param p_ExpVal
	 * @return true, if value is correct, else false.
	 */
	public boolean checkVal(String p_Name, String p_ExpVal) {
		boolean isExp=false;
		RsltString pVal=getVal(p_Name);
		if (pVal.isOK()) {
			// Exact, case-sensitive comparison; a missing parameter gives false.
			if (pVal.getString().compareTo(p_ExpVal)==0)
				isExp=true;
		}
		return isExp;
	}
	
	/**
	 * Encode a request string so that it's apt to be expanded to a correct URI by the UA.
	 * @param p_ReqStr the request string
	 * @return
	 */
	public static String encodeReqStr(String p_ReqStr) {
		// "%" must be escaped first. Otherwise the "%" of every later escape would be encoded
		// again, so "." would end up as "%252E".
		String frmReq=p_ReqStr.replaceAll("%", "%25");
		frmReq=frmReq.replaceAll("\\.", "%2E");
		frmReq=frmReq.replaceAll("#", "%23");
		frmReq=frmReq.replaceAll("\ufffd", "%FC");
		frmReq=frmReq.replaceAll("\ufffd", "%DC");
		frmReq=frmReq.replaceAll("\ufffd", "%E4");
		frmReq=frmReq.replaceAll("\ufffd", "%C4");
		frmReq=frmReq.replaceAll("\ufffd", "%F6");
		frmReq=frmReq.replaceAll("\ufffd", "%D6");
		frmReq=frmReq.replaceAll("\ufffd", "%DF");
		frmReq=frmReq.replaceAll("\ufffd", "%A7");
		frmReq=frmReq.replaceAll("~", "%7E");
		frmReq=frmReq.replaceAll(">", "%3E");
		frmReq=frmReq.replaceAll("\ufffd", "%B4");
		frmReq=frmReq.replaceAll("\\^", "%5E");
		frmReq=frmReq.replaceAll("/", "%2F");
		frmReq=frmReq.replaceAll("\\+", "%2B");
		frmReq=frmReq.replaceAll("\\*", "%2A");
		frmReq=frmReq.replaceAll("\\?", "%3F");
		frmReq=frmReq.replaceAll("=", "%3D");
		frmReq=frmReq.replaceAll("<", "%3C");
		frmReq=frmReq.replaceAll("!", "%21");
		frmReq=frmReq.replaceAll("\"", "%22");
		frmReq=frmReq.replaceAll("&", "%26");
		frmReq=frmReq.replaceAll("'", "%27");
		frmReq=frmReq.replaceAll("\\(", "%28");
		frmReq=frmReq.replaceAll("\\)", "%29");
		frmReq=frmReq.replaceAll("`", "%60");
		// Must stay after the "+" escape, so a literal "+" and a space stay distinct: "a+ b" gives
		// "a%2B+b".
		frmReq=frmReq.replaceAll(" ", "+");
		return frmReq;
	}
	
	/**
	 * Retrieve the anchor string 'powered by ...'.
	 * @return The anchor string, currently empty.
	 */
	public static String getAnchPbP() {
		String theAnch="<p><b><i>Powered by</i> <a href=\"http://www.vendor.example\">vendor</a></b></p>";
		theAnch="";
		return theAnch;
	}
	
	/**
	 * Retrieve a tail to fill into a Java Script input string.
	 */
	public String getInTail(String p_Name) {
		RsltString pVal=getVal(p_Name);
		// The output closes an attribute value the page has opened. A missing or empty value
		// yields only the closing quote and leaves the field editable. Otherwise, for example, a"b
		// yields a&quot;b" readonly.
		String oStr="\"";
		if (pVal.isOK()) {
			String str=pVal.getString();
			if (str.length()>0)
				oStr=escAttrVal(str)+"\" readonly";
		}
		return oStr;
	}
	
	/**
	 * Encode a string for use inside a quoted HTML attribute value.
	 * @param p_Str
	 * @return
	 */
	private static String escAttrVal(String p_Str) {
		StringBuilder sb=new StringBuilder(p_Str.length());
		// Each input character is mapped once, so nothing is escaped twice, and "&lt;" in the
		// input becomes "&amp;lt;".
		for (int i=0; i<p_Str.length(); ++i) {
			char c=p_Str.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Retrieve a parameter of e.g. a multi request.
	 * @param p_ParamName
	 * @return
	 */
	private RsltString getLoadedParam(String p_ParamName) {
		// Looks p_ParamName up in column 0 and returns the value from column 1.
		RsltString val=m_ParamTbl.getValWhere(p_ParamName, 0, 1);
		if (!val.isOK())
			val.addRsltAddInfo("Parameter '"+p_ParamName+"' not found.");
		return val;
	}
	
	/**
	 * Retrieve the String value in short form.
	 */
	public String getStrVal(String p_Name) {
		return getVal(p_Name).getString();
	}
	
	/**
	 * Retrieve a url for the problem report.
	 * @param p_UID
	 * @return
	 */
	public String getUrl4PRInline(String p_UID) {
		String theUrl="VProbRepFr.jsp?QNA=ViewTR&UID="+p_UID;
		return theUrl;
	}
	
	/**
	 * Build up a correct Url for a specific container. This Url can be called from anywhere.
	 * @param p_UID
	 * @param p_ViewTag
	 * @return
	 */
	public String getUrl4DocView(String p_UID, String p_ViewTag) {
		String theUrl=new String(this.m_Req.getRequestURL());
		int ix=theUrl.lastIndexOf('/')+1;
		theUrl=theUrl.substring(0, ix);
		theUrl=theUrl+"index.jsp?QNA="+p_ViewTag+"&UID="+p_UID;
		return theUrl;
	}
	
	/**
	 * Build up a correct Url for AccMgmt.jsp. This Url can be called from anywhere.
	 * @return
	 */
	public String getUrl4AccMgmt() {
		String theUrl=new String(this.m_Req.getRequestURL());
		int ix=theUrl.lastIndexOf('/')+1;
		theUrl=theUrl.substring(0, ix);
		return theUrl;
	}
	
	/**
	 * Return the string value from m_Req parameter or m_ParamTbl.
	 * If p_Name is not found, the RsltString will not be OK.
	 */
	public RsltString getVal(String p_Name) {
		RsltString val=new RsltString();
		// Multipart requests use only the table. Otherwise request parameters take precedence, and
		// the table is consulted only after something was added via add2ParamLst.
		if (m_IsMulti) {
			val=getLoadedParam(p_Name);
		} else {
			// getParameter returns the first value when a name occurs more than once.
			String prm=m_Req.getParameter(p_Name);
			if (prm != null) {
				val.setString(prm);
			} else {
				if (m_IsLoaded) {
					val=getLoadedParam(p_Name);
				}
			}
		}
		// Also applied to table values, including those added via add2ParamLst.
		val=SFormatter.conv2UTF8(val, m_enc);
		return val;
	}
	
	/**
	 * Check if a loaded parameter has a value.
	 * @param p_Name
	 * @return
	 */
	private boolean hasLoadedVal(String p_Name) {
		boolean hasVal=false;
		int i=m_ParamTbl.findVal(p_Name, 0);
		if (i>-1) {
			hasVal=true;
		}
		return hasVal;
	}
	
	/**
	 * Check if the parameter has a value.
	 */
	public boolean hasVal(String p_Name) {
		boolean hasVal=false;
		if (m_IsMulti) {
			hasVal=hasLoadedVal(p_Name);
		} else {
			String pVal=m_Req.getParameter(p_Name);
			if (pVal != null) {
				hasVal=true;
			} else {
				if (m_IsLoaded) {
					hasVal=hasLoadedVal(p_Name);
				}
			}
		}
		return hasVal;
	}
	
	/**
	 * Check if a request has a value.
	 * @param p_Req
	 * @param p_Name
	 * @return
	 */
	public static boolean hasVal(HttpServletRequest p_Req, String p_Name) {
		boolean hasVal=false;
		// Checks request parameters only; multipart form fields and added entries are not seen.
		String pVal=p_Req.getParameter(p_Name);
		if (pVal != null)
			hasVal=true;
		return hasVal;
	}
	
	/**
	 * Check if a parameter is set and if this value corresponds to the expected.
	 * @param p_Name
	 * @param p_ExpVal
	 * @return OK if the value is as expected, else with status 4.
	 */
	public Rslt isExpVal(String p_Name, String p_ExpVal) {
		Rslt isExp=new Rslt(true);
		// Not OK whenever this object is not OK, for example after checkParam found a parameter
		// missing.
		if (isExp.checkRslt(this)) {
			RsltString pVal=getVal(p_Name);
			if (isExp.checkRslt(pVal))
				if (pVal.getString().compareTo(p_ExpVal)!=0) {
					isExp.setRsltStat(RsltStatVal.UNEXPECTED);
					isExp.addRsltAddInfo("'"+p_Name+"' was expected "+" for '"+p_ExpVal+"', found '"+pVal+"'.");
				}
		}
		return isExp;
	}
	
	/**
	 * ProcessRequest get from multi part.
	 */
	public boolean isMulti() {
		return m_IsMulti;
	}
	
	/**
	 * ProcessRequest has been loaded.
	 */
	public boolean isLoaded() {
		return m_IsLoaded;
	}

	/**
	 * Error logging if given result is not OK: Calls the static method with 'this' servlet.
	 * @param p_Rslt The 'Rslt' whose status should be checked for an error. 
	 */
	public void logIfErr(IRslt p_Rslt) {
		if (p_Rslt.notOK())
			logErr(p_Rslt);
	}
	
	/**
	 * Error logging if given result is not OK.
	 * @param p_Srvl The calling servlet.
	 * @param p_Req is the request.
	 * @param p_Rslt The 'Rslt' whose status should be checked for an error. 
	 */
	public static void logIfErr(HttpServlet p_Srvl, HttpServletRequest p_Req, IRslt p_Rslt) {
		if (p_Rslt.notOK())
			logErr(p_Srvl, p_Req, p_Rslt);
	}
	
	/**
	 * Error logging: Calls the static method with 'this' servlet.
	 * @param p_Rslt The 'Rslt' to be logged. 
	 */
	public void logErr(IRslt p_Rslt) {
		logErr(m_Srvl, m_Req, p_Rslt);
	}
	
	/**
	 * Error logging. Can be used stand-alone, to log any kind of result error.
	 * @param p_Srvl The calling servlet.
	 * @param p_Req is the request.
	 * @param p_Rslt The 'Rslt' to be logged. 
	 */
	public static void logErr(HttpServlet p_Srvl, HttpServletRequest p_Req, IRslt p_Rslt) {
		p_Srvl.log("### QANav Error Info ###");
		// getSession() creates a session when the request has none.
		p_Srvl.log("Session ID: '"+p_Req.getSession().getId()+"'");
		p_Srvl.log("URL: '"+p_Req.getRequestURL()+"'");
		p_Srvl.log("RemUser: '"+p_Req.getRemoteUser()+"'"); 
		p_Srvl.log("Request string: '"+p_Req.getQueryString()+"'");
		p_Srvl.log("--- Rslt info:");
		p_Srvl.log(" --- Initial info:<br>");
		ArrayList<String> addInfo=p_Rslt.getRsltInitialInfo();
		int x=addInfo.size();
		for (int i=0; i<x; ++i)
			p_Srvl.log(addInfo.get(i));
		p_Srvl.log(" --- Final info:<br>");
		addInfo=p_Rslt.getRsltFinalInfo();
		x=addInfo.size();
		for (int i=0; i<x; ++i)
			p_Srvl.log(addInfo.get(i));
		addInfo=p_Rslt.getRsltAddInfo();
		x=addInfo.size();
		for (int i=0; i<x; ++i)
			p_Srvl.log(addInfo.get(i));
		// The status value indexes RsltStatVal.label, so it must lie within that array.
		p_Srvl.log("--- Rslt status: "+RsltStatVal.label[p_Rslt.getRsltStatVal()]);
	}

	/**
	 * Logging message: 'this' servlet
	 * @param p_Msg
	 */
	public void logMsg(String p_Msg) {
		logMsg(m_Srvl, p_Msg);
	}
	
	/**
	 * Static logging message.
	 * @param p_Srvl
	 * @param p_Msg
	 */
	public static void logMsg(HttpServlet p_Srvl, String p_Msg) {
		p_Srvl.log("Message: '"+p_Msg+"'");
	}
}

/*
 * Sends problem reports, test-execution reports, comments, status changes and file attachments to
 * a web server over HTTP, and reads back the server's HTML reply. The constructor fixes the base
 * URL and the credentials, and every request uses them for Basic authentication. Most report
 * methods build a form-encoded body, encoding each value with prep4Post, and hand it to postData,
 * which targets either UpdQNDoc or QNRepSrvc under the base URL. appFile2Rep instead writes a
 * multipart body by hand. Each call returns the whole response body as one string in a RsltString,
 * which chkResp or getUID can then parse for marker paragraphs.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

import javax.activation.MimetypesFileTypeMap;

import java.util.Base64;

public class QNRprtr {

	private String m_SrvURL;
	private String m_UserID;
	private String m_PW;
	private QNRef2FileLst m_R2fLst = null;

	/**
	 * Boundary shared by every multipart body: bldParam4Multi opens each part with it, and
	 * appFile2Rep uses it for the file part, the trailer and the Content-Type header.
	 */
	private static String m_Bndry = "---------------------------61946194619461";

	/**
	 * A single static map shared by all instances, which resolves a content type from the file
	 * name.
	 */
	private static MimetypesFileTypeMap m_Mtftm = new MimetypesFileTypeMap();

	public QNRprtr(String p_SrvURL, String p_UserID, String p_PW) {
		m_SrvURL = p_SrvURL;
		if ((p_SrvURL.lastIndexOf("/") + 1) != p_SrvURL.length()) {
			m_SrvURL += "/";
		}
		m_UserID = p_UserID;
		m_PW = p_PW;
	}

	/**
	 * Same as the full overload but with empty ExtID and ExtDT, so neither field is sent.
	 */
	public RsltString appFile2Rep(String p_UID, String p_Filedesc,
			String p_FileNamePth) {
		RsltString res = appFile2Rep(p_UID, p_Filedesc, p_FileNamePth, "", "");
		return res;
	}

	/**
	 * Uploads one file as multipart/form-data to UpdQNDoc. It reads the whole file into memory,
	 * builds the text parts and the file-part header as one string, then writes that header text,
	 * the raw bytes and the closing trailer to the same connection stream in that order.
	 */
	public RsltString appFile2Rep(String p_UID, String p_Filedesc,
			String p_FileNamePth, String p_ExtID, String p_ExtDT) {
		RsltString res = new RsltString(true);
		String response = "";
		String trgt = m_SrvURL + "UpdQNDoc";
		try {
			File theFile = new File(p_FileNamePth);
			String mType = getMimeType(theFile);
			URL url = new URL(trgt);
			URLConnection conn = url.openConnection();
			DataInputStream dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(theFile)));
			// The buffer is sized from the file length cast to int, and readFully fills it
			// exactly.
			byte[] fileDat = new byte[(int) theFile.length()];
			dis.readFully(fileDat);
			dis.close();
			String payLoad = bldParam4Multi("QNA", "AppFile");
			payLoad += bldParam4Multi("Author", m_UserID);
			payLoad += bldParam4Multi("UID", p_UID);
			payLoad += bldParam4Multi("DocType", "ProbReport");
			payLoad += bldParam4Multi("FileDesc", p_Filedesc);
			// ExtID and ExtDT become parts only when they are non-empty.
			if (p_ExtID.length() > 0) {
				payLoad += bldParam4Multi("ExtID", p_ExtID);
			}
			if (p_ExtDT.length() > 0) {
				payLoad += bldParam4Multi("ExtDT", p_ExtDT);
			}
			String fName = theFile.getName();
			fName = SFormatter.conv2HidUTF8(fName);
			payLoad += "--" + m_Bndry + "\r\n"
					+ "Content-Disposition: form-data; name=\"AppFile\"; filename=\""
					+ fName + "\"\r\n" + "Content-Type: " + mType + "\r\n"
					+ "\r\n";
			String trlr = "\r\n--" + m_Bndry + "--\r\n";
			if (res.isOK()) {
				// Content-Length is the file's byte count plus the character counts of the header
				// text and the trailer. For a 1000-byte file with 400 characters of header text,
				// it is 1400 plus the trailer length, which is the boundary length plus eight.
				long len = theFile.length() + payLoad.length() + trlr.length();
				conn
						.setRequestProperty("user-agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-GB; rv:1.9.0.5) "
										+ "Gecko/2008120122 Firefox/3.0.5");
				conn
						.setRequestProperty("accept",
								"text/html,application/xhtml+xml,"
										+ "application/xml;q=0.9,*/*;q=0.8");
				conn.setRequestProperty("accept-charset",
						"ISO-8859-1,utf-8;q=0.7,*;q=0.7");
				conn.setRequestProperty("keep-alive", "300");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; charset=utf-8; boundary="
								+ m_Bndry);
				conn.setRequestProperty("Content-Length", String.valueOf(len));
				// Basic credentials are "user:password" turned into bytes with the platform
				// default charset and then Base64-encoded.
				String login = m_UserID + ":" + m_PW;
				String base64 = "Basic "
						+ Base64.getEncoder().encodeToString(login.getBytes());
				conn.setRequestProperty("Authorization", base64);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				DataOutputStream dos = new DataOutputStream(conn
						.getOutputStream());
				// The writer and dos share one underlying stream. The writer must be flushed
				// before the raw bytes are written, or its buffered header text would land after
				// the file content.
				Writer wr = new OutputStreamWriter(dos);
				wr.write(payLoad);
				wr.flush();
				dos.write(fileDat);
				dos.flush();
				wr.write(trlr);
				wr.flush();
				wr.close();
				dos.flush();
				dos.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String temp;
				// Response lines are joined with no separators, so the result is one continuous
				// string.
				while ((temp = in.readLine()) != null) {
					response += temp;
				}
				res.setString(response);
				in.close();
			}
		} catch (Exception excp) {
			// Any failure, including a missing file, a bad URL or an I/O error, is stored in the
			// result instead of being thrown.
			res.setRsltByExcp(excp);
		}
		return res;
	}

	public RsltString appPRComment(String p_UID, String p_Comm) {
		RsltString reply = appPRComment(p_UID, p_Comm, "", "");
		return reply;
	}

	/**
	 * Adds a comment through UpdQNDoc, with this instance's user as the author. The UID is
	 * appended without prep4Post encoding, while the other values are encoded. ExtID and ExtDT are
	 * sent only when non-empty.
	 */
	public RsltString appPRComment(String p_UID, String p_Comm, String p_ExtID,
			String p_ExtDT) {
		RsltString reply = new RsltString(true);
		String urlStr = "QNA=AddCmnct";
		urlStr += "&UID=" + p_UID;
		urlStr += "&Author=" + prep4Post(m_UserID);
		urlStr += "&CmnctTitle=Comment";
		urlStr += "&TxtCmnct=" + prep4Post(p_Comm);
		if (p_ExtID.length() > 0) {
			urlStr += "&ExtID=" + prep4Post(p_ExtID);
		}
		if (p_ExtDT.length() > 0) {
			urlStr += "&ExtDT=" + prep4Post(p_ExtDT);
		}
		String trgt = m_SrvURL + "UpdQNDoc";
		reply = postData(trgt, urlStr);
		return reply;
	}

	/**
	 * Builds one multipart text part. For name "UID" and a value of 42 it produces: boundary line,
	 * then Content-Disposition: form-data; name="UID", then a blank line, then 42 and a closing
	 * CRLF.
	 */
	private String bldParam4Multi(String p_Name, String p_Val) {
		String val = p_Val;
		val = SFormatter.conv2HidUTF8(val);
		String p4m = "--" + m_Bndry + "\r\n"
				+ "Content-Disposition: form-data; " + "name=\"" + p_Name
				+ "\"\r\n\r\n" + val + "\r\n";
		return p4m;
	}

	/**
	 * Parses a reply already fetched by one of the send methods. The text between the RsltMsg
	 * paragraph and the next </p> becomes the result string, which stays empty if that marker is
	 * absent. A missing RsltOK marker sets NOT_FOUND, and a RsltFailed marker sets an error
	 * carrying that message.
	 */
	public RsltString chkResp(RsltString p_RStr) {
		RsltString res = new RsltString(true);
		String msg = "";
		try {
			if (res.checkRslt(p_RStr)) {
				String val = p_RStr.getString();
				int ix = val.indexOf("<p id=\"RsltMsg\">");
				if (ix > -1) {
					ix += "<p id=\"RsltMsg\">".length();
					int kx = val.indexOf("</p>", ix);
					// If no </p> follows the marker, kx is -1 and substring throws; the catch
					// below turns this into an error result.
					msg = val.substring(ix, kx);
				}
				res.setString(msg);
				ix = val.indexOf("<p id=\"RsltOK\">");
				if (ix < 0) {
					res.setRsltStat(RsltStatVal.NOT_FOUND);
				}
				ix = val.indexOf("<p id=\"RsltFailed\">");
				if (ix > -1) {
					res.setInError(msg);
				}
			}
		} catch (Exception excp) {
			res.setRsltByExcp(excp);
		}
		return res;
	}

	public String getMimeType(File p_File) {
		String mType;
		mType = m_Mtftm.getContentType(p_File);
		return mType;
	}

	/**
	 * Pulls the text of the UID paragraph out of a reply, or sets the error "UID not detected."
	 * when the marker is missing.
	 */
	public RsltString getUID(RsltString p_RStr) {
		RsltString res = new RsltString(true);
		try {
			if (res.checkRslt(p_RStr)) {
				String val = p_RStr.getString();
				int ix = val.indexOf("<p id=\"UID\">");
				if (ix < 0) {
					res.setInError("UID not detected.");
				} else {
					ix += "<p id=\"UID\">".length();
					int kx = val.indexOf("</p>", ix);
					res.setString(val.substring(ix, kx));
				}
			}
		} catch (Exception excp) {
			res.setRsltByExcp(excp);
		}
		return res;
	}

	/**
	 * Posts the body as application/x-www-form-urlencoded with Basic authentication. Enabling
	 * output makes the connection send a POST.
	 */
	private RsltString postData(String p_Trgt, String p_Cntnt) {
		RsltString reply = new RsltString(true);
		try {
			String response = "";
			URL url = new URL(p_Trgt);
			URLConnection conn = url.openConnection();
			String login = m_UserID + ":" + m_PW;
			String base64 = "Basic "
					+ Base64.getEncoder().encodeToString(login.getBytes());
			conn.setRequestProperty("Authorization", base64);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so the body must already be
			// ASCII.
			out.writeBytes(p_Cntnt);
			out.flush();
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			String temp;
			while ((temp = in.readLine()) != null) {
				response += temp;
			}
			reply.setString(response);
			in.close();
		} catch (Exception excp) {
			reply.setRsltByExcp(excp);
		}
		return reply;
	}

	/**
	 * Encodes every form value except UID: first conv2HidUTF8, then URL encoding.
	 */
	private String prep4Post(String p_Str) {
		String res = p_Str;
		res = SFormatter.conv2HidUTF8(res);
		res = SFormatter.encodeURL(res);
		return res;
	}

	/**
	 * Reports a problem linked to a test-case execution by sending RepPRBI to QNRepSrvc. Date and
	 * time are taken at call time, ProbStat is fixed to "dr", and TCExUID is sent only when
	 * non-empty.
	 */
	public RsltString repPRwTCEx(String p_Author, String p_SoftRel,
			String p_SysConfig, String p_ProbTitle, String p_WDYD,
			String p_WWExpctd, String p_Observ, String p_ProbCode,
			String p_ProbClass, String p_TCExUID) {
		RsltString reply = new RsltString(true);
		String date = BTools.getNowISODate();
		String time = BTools.getNowISOTime();
		String urlStr = "QNA=RepPRBI";
		urlStr += "&Author=" + prep4Post(p_Author);
		urlStr += "&SoftRel=" + prep4Post(p_SoftRel);
		urlStr += "&ExSys=" + prep4Post(p_SysConfig);
		urlStr += "&Title=" + prep4Post(p_ProbTitle);
		urlStr += "&Date=" + prep4Post(date);
		urlStr += "&WDYD=" + prep4Post(p_WDYD);
		urlStr += "&Expctd=" + prep4Post(p_WWExpctd);
		urlStr += "&Observ=" + prep4Post(p_Observ);
		urlStr += "&ProbCode=" + prep4Post(p_ProbCode);
		urlStr += "&ProbClass=" + prep4Post(p_ProbClass);
		urlStr += "&ProbStat=dr";
		urlStr += "&SoftRel=" + prep4Post(p_SoftRel);
		urlStr += "&Time=" + prep4Post(time);
		if (p_TCExUID.length() > 0) {
			urlStr += "&TCExUID=" + prep4Post(p_TCExUID);
		}
		String trgt = m_SrvURL + "QNRepSrvc";
		reply = postData(trgt, urlStr);
		return reply;
	}

	/**
	 * Reports a problem with application, function and source details. ExtID is always sent, even
	 * when empty, and the flag is sent as the text "true" or "false".
	 */
	public RsltString repPR(String p_Author, String p_Appl, String p_ExtID,
			String p_Fctn, String p_SoftRel, String p_SysConfig,
			String p_ProbTitle, String p_PSource, String p_WDYD,
			String p_WWExpctd, String p_Observ, String p_ProbCode,
			String p_ProbClass, boolean p_wTicket) {
		String wT = "false";
		if (p_wTicket) {
			wT = "true";
		}
		RsltString reply = new RsltString(true);
		String date = BTools.getNowISODate();
		String time = BTools.getNowISOTime();
		String urlStr = "QNA=RepPRBI";
		urlStr += "&Author=" + prep4Post(p_Author);
		urlStr += "&Appl=" + prep4Post(p_Appl);
		urlStr += "&ExtID=" + prep4Post(p_ExtID);
		urlStr += "&Fctn=" + prep4Post(p_Fctn);
		urlStr += "&SoftRel=" + prep4Post(p_SoftRel);
		urlStr += "&ExSys=" + prep4Post(p_SysConfig);
		urlStr += "&Title=" + prep4Post(p_ProbTitle);
		urlStr += "&Date=" + prep4Post(date);
		urlStr += "&WDYD=" + prep4Post(p_WDYD);
		urlStr += "&Expctd=" + prep4Post(p_WWExpctd);
		urlStr += "&Observ=" + prep4Post(p_Observ);
		urlStr += "&ProbCode=" + prep4Post(p_ProbCode);
		urlStr += "&ProbClass=" + prep4Post(p_ProbClass);
		urlStr += "&ProbStat=dr";
		urlStr += "&PSource=" + prep4Post(p_PSource);
		urlStr += "&SoftRel=" + prep4Post(p_SoftRel);
		urlStr += "&Time=" + prep4Post(time);
		urlStr += "&wTicket=" + prep4Post(wT);
		String trgt = m_SrvURL + "QNRepSrvc";
		reply = postData(trgt, urlStr);
		return reply;
	}

	/**
	 * Reports a test execution stamped with the current date and time. ExCode is "ok" when the
	 * flag is set and "er" otherwise. File reference fields come from the first entry of m_R2fLst,
	 * and only when that list is non-null.
	 */
	public RsltString repTExec(String p_Author, String p_CmpgnUID,
			String p_Comment, String p_ExcDur, boolean p_ExecWentOK,
			String p_SoftRel, String p_TCUID) {
		String exCode = "er";
		RsltString reply = new RsltString(true);
		String date = BTools.getNowISODate();
		String time = BTools.getNowISOTime();
		if (p_ExecWentOK) {
			exCode = "ok";
		}
		String urlStr = "QNA=RepTExecBI";
		urlStr += "&Author=" + prep4Post(p_Author);
		urlStr += "&CmpgnUID=" + prep4Post(p_CmpgnUID);
		urlStr += "&Comment=" + prep4Post(p_Comment);
		urlStr += "&Date=" + prep4Post(date);
		urlStr += "&ExcDur=" + prep4Post(p_ExcDur);
		urlStr += "&ExCode=" + prep4Post(exCode);
		urlStr += "&SoftRel=" + prep4Post(p_SoftRel);
		urlStr += "&TCUID=" + prep4Post(p_TCUID);
		urlStr += "&Time=" + prep4Post(time);
		if (m_R2fLst != null) {
			QNRef2File r2f = m_R2fLst.getRef2File(0);
			urlStr += "&FName=" + prep4Post(r2f.getFName());
			urlStr += "&FTitle=" + prep4Post(r2f.getTitle());
			urlStr += "&Fdt=" + prep4Post(r2f.getDT());
		}
		String trgt = m_SrvURL + "QNRepSrvc";
		reply = postData(trgt, urlStr);
		return reply;
	}

	/**
	 * Full variant in which the caller supplies date and time. DateTime is p_Date, a literal "T",
	 * and p_Time joined together.
	 */
	public RsltString repTExec(String p_Appl, String p_Author, String p_Cmpgn,
			String p_CmpgnUID, String p_Comment, String p_Date,
			String p_ExcDur, String p_ExCode, String p_Fctn, String p_LastMod,
			String p_LastModBy, String p_Section, String p_SeqNum,
			String p_SoftRel, String p_TCUID, String p_Time, String p_Title) {
		RsltString reply = new RsltString(true);
		String urlStr = "QNA=RepTExecBI";
		urlStr += "&Appl=" + prep4Post(p_Appl);
		urlStr += "&Author=" + prep4Post(p_Author);
		urlStr += "&Cmpgn=" + prep4Post(p_Cmpgn);
		urlStr += "&CmpgnUID=" + prep4Post(p_CmpgnUID);
		urlStr += "&Comment=" + prep4Post(p_Comment);
		urlStr += "&Date=" + prep4Post(p_Date);
		urlStr += "&DateTime=" + prep4Post(p_Date + "T" + p_Time);
		urlStr += "&ExcDur=" + prep4Post(p_ExcDur);
		urlStr += "&ExCode=" + prep4Post(p_ExCode);
		urlStr += "&Fctn=" + prep4Post(p_Fctn);
		urlStr += "&LastMod=" + prep4Post(p_LastMod);
		urlStr += "&LastModBy=" + prep4Post(p_LastModBy);
		urlStr += "&Section=" + prep4Post(p_Section);
		urlStr += "&SeqNum=" + prep4Post(p_SeqNum);
		urlStr += "&SoftRel=" + prep4Post(p_SoftRel);
		urlStr += "&TCUID=" + prep4Post(p_TCUID);
		urlStr += "&Time=" + prep4Post(p_Time);
		urlStr += "&Title=" + prep4Post(p_Title);
		String trgt = m_SrvURL + "QNRepSrvc";
		reply = postData(trgt, urlStr);
		return reply;
	}

	/**
	 * Changes a report's status through SetRStatWChk. It sends both the expected status and the
	 * new one, with this instance's user ID.
	 */
	public RsltString setRepStat(String p_UID, String p_ExpStat,
			String p_NewStat, String p_Msg) {
		RsltString reply = new RsltString(true);
		String urlStr = "QNA=SetRStatWChk";
		urlStr += "&UID=" + p_UID;
		urlStr += "&ChkStat=" + prep4Post(p_ExpStat);
		urlStr += "&Msg=" + prep4Post(p_Msg);
		urlStr += "&Stat=" + prep4Post(p_NewStat);
		urlStr += "&User=" + prep4Post(m_UserID);
		String trgt = m_SrvURL + "UpdQNDoc";
		reply = postData(trgt, urlStr);
		return reply;
	}

	/**
	 * Sets external text on a document. The text is HTML-encoded before the usual field encoding,
	 * and ExtID and ExtDT are sent only when non-empty.
	 */
	public RsltString setExtTxt(String p_UID, String p_Txt, String p_ExtID,
			String p_ExtDT) {
		RsltString reply = new RsltString(true);
		String urlStr = "QNA=SetExtTxt";
		urlStr += "&UID=" + p_UID;
		urlStr += "&Txt=" + prep4Post(SFormatter.encodeHTML(p_Txt));
		if (p_ExtID.length() > 0) {
			urlStr += "&ExtID=" + prep4Post(p_ExtID);
		}
		if (p_ExtDT.length() > 0) {
			urlStr += "&ExtDT=" + prep4Post(p_ExtDT);
		}
		String trgt = m_SrvURL + "UpdQNDoc";
		reply = postData(trgt, urlStr);
		return reply;
	}

}

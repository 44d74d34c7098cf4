package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.UIDserv.UIDclient;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Retrieve QANav configuration parameters.
 *
 */
public class QNconfig extends Rslt {
	/** Context of environment with the keys.	 */
	private Context m_envCtxt;
	
	/** Number of licences available.	 */
	private int m_LicNum;
	
	/** UID client set up at construction time.	 */
	protected UIDclient m_UIDClient;
	
	/**
	 * 'Get' environment values.
	 * @param p_Path - environment parameter path.
	 * @return
	 */
	protected RsltString getVal(String p_Path) {
		// If this object is already not OK, no lookup is made and the RsltString is returned as
		// constructed.
		RsltString res=new RsltString();
		if (isOK()) {
			try	{
				String val=(String) m_envCtxt.lookup(p_Path);
				res.setString(val);
			} catch (Exception excp) {
				res.addRsltAddInfo("Retrieval of '"+p_Path+"' from Context failed.");
				res.setRsltByExcp(excp);
			}
			// The lookup status is passed to this object, so after one failed key the later getVal
			// calls skip their lookups.
			setRsltStat(res);
		}
		return res;
	}
	
	/**
	 * Constructor. Retrieve configuration parameters.
	 */
	public QNconfig() {
		super();
		try	{
			m_UIDClient=null;
			// Must come before the lookups, because getVal does nothing unless this object is OK.
			setOK();
			Context initCtxt = new InitialContext();
			m_envCtxt = (Context) initCtxt.lookup("java:comp/env");
			// Needs m_envCtxt, so it must follow the lookup of "java:comp/env".
			RsltString uidSrvHostName=getUIDsrvHostName();
			// Default licence count, kept when the host name or the licence count cannot be
			// retrieved. It stays 0 if an earlier step throws.
			m_LicNum=2;
			if (!(checkRslt(uidSrvHostName))) {
				addRsltAddInfo("Failed to retrieve UID server host name.");
			} else {
				m_UIDClient=new UIDclient(uidSrvHostName.getString());
				RsltString licNumStr=m_UIDClient.getLicCnt();
				if (checkRslt(licNumStr)) {
					// A non-numeric count throws here, and the catch below leaves this object not
					// OK.
					m_LicNum=Integer.parseInt(licNumStr.getString());
				}
			}
		} catch (Exception excp) {
			setRsltByExcp(excp);
		}
		if (notOK())
			addRsltAddFailInfo("QNconfig", "QNconfig", "", "");
	}

	/**
	 * Retrieve DB name.
	 * @return
	 */
	public RsltString getDBName() {
		RsltString res=getVal("DB/Name");
		return res;
	}

	/**
	 * Retrieve DB location.
	 * @return
	 */
	public RsltString getDBLoc() {
		RsltString res=getVal("DB/Location");
		return res;
	}
	
	/**
	 * Retrieve DB access password.
	 * @return
	 */
	public RsltString getDBPWD() {
		RsltString res=getVal("DB/PWD");
		return res;
	}

	/**
	 * Retrieve DB access user.
	 * @return
	 */
	public RsltString getDBUser() {
		RsltString res=getVal("DB/User");
		return res;
	}
	
	/**
	 * Retrieve maximum number of licenses requested.
	 * @return
	 */
	public int getLicNum() {
		return m_LicNum;
	}

	/**
	 * Retrieve mailing password.
	 * @return
	 */
	public RsltString getMailPWD() {
		RsltString res=getVal("MailServer/PWD");
		return res;
	}

	/**
	 * Retrieve mailing SMTP host.
	 * @return
	 */
	public RsltString getMailSMTPhost() {
		RsltString res=getVal("MailServer/SMTPhost");
		return res;
	}

	/**
	 * Retrieve mailing account user.
	 * @return
	 */
	public RsltString getMailUser() {
		RsltString res=getVal("MailServer/User");
		return res;
	}

	/**
	 * Retrieve UID server host name.
	 * @return
	 */
	public RsltString getUIDsrvHostName() {
		RsltString res=getVal("UIDsrvHost/Loc");
		return res;
	}
}

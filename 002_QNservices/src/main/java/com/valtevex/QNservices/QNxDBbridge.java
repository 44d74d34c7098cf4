package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLDB.XMLDB;

/**
 * Bridges between DBacc2 and XMLDB:
 *   - life time management
 *	 - delegation
 *
 */
public class QNxDBbridge extends Rslt {
	/** XMLDB handler. */
	public XMLDB m_xDB;
	
	/**
	 * Constructor creating a new XMLDB.
	 * @param p_DBacc
	 */
	public QNxDBbridge(DBacc2 p_DBacc) {
		super();
		setOK();
		QNconfig qConf=new QNconfig();
		// m_xDB stays null when the configuration or the UID host name lookup fails.
		if (checkRslt(qConf)) {
			RsltString uSrv=qConf.getUIDsrvHostName();
			if (checkRslt(uSrv)) {
				m_xDB=new XMLDB(p_DBacc, uSrv.getString());
				checkRslt(m_xDB);
			}
		}
	}
	
	/**
	 * Constructor using existing XMLDB.
	 * @param p_xDB
	 */
	public QNxDBbridge(XMLDB p_xDB) {
		m_xDB=p_xDB;
		// Takes over the status of the given XMLDB instead of starting OK.
		setRsltStat(p_xDB);
	}
	
	/**
	 * Constructor creating a new XMLDB.
	 * @param p_DBacc
	 * @param p_UIDsrvHostName
	 */
	public QNxDBbridge(DBacc2 p_DBacc, String p_UIDsrvHostName) {
		super();
		setOK();
		// The host name is used as given; QNconfig is not consulted.
		m_xDB=new XMLDB(p_DBacc, p_UIDsrvHostName);
		checkRslt(m_xDB);
	}
}

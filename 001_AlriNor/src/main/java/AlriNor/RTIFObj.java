/*
 * Collects per-request context: the request, database access, config, XMLDB, label bundle, request
 * tools and remote user, with the Rslt base carrying the setup status.
 */
package AlriNor;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNRscBundle;
import com.valtevex.QNservices.QNconfig;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLDB.XMLDB;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RTIFObj extends Rslt {

	public HttpServletRequest m_Request;
	public QNDBacc2 m_dBAcc;
	public QNRscBundle m_resBndl;
	public QNconfig m_qConf;
	public SrvltReqTools m_sTools;
	public String m_User;
	public XMLDB m_xDB;
	
	
	public RTIFObj( HttpServlet p_Srvl, HttpServletRequest p_Request, QNDBacc2 p_dBAcc ) {
		super( true );
		this.initMe( p_Srvl, p_Request, p_dBAcc );
		if( this.notOK() ) {
			this.addRsltAddFailInfo( "RTIFObj", "RTIFObj", "", "" );
		}
	}
	
	
	private void initMe( HttpServlet p_Srvl, HttpServletRequest p_Request, QNDBacc2 p_dBAcc ) {
		m_Request = p_Request;
		m_dBAcc = p_dBAcc;
		// Nothing is set up when the database access is in error. If only the config or the UID
		// host lookup fails, the bundle, tools and user are still created but m_xDB stays null.
		if( this.checkRslt( m_dBAcc ) ) {
			m_qConf = new QNconfig();  
			if( this.checkRslt( m_qConf ) ) {
				RsltString uSrv = m_qConf.getUIDsrvHostName();
				if( this.checkRslt( uSrv ) ) {
					m_xDB = new XMLDB( p_dBAcc.m_DB, uSrv.getString() );
					this.checkRslt( m_xDB );
				}
			}
			m_resBndl = new QNRscBundle( "QNLabels", p_Request.getLocale() );
			m_sTools = new SrvltReqTools( p_Srvl, p_Request );
			// The Servlet API returns null here when the request is not authenticated.
			m_User = p_Request.getRemoteUser();
		}
	}
	
	
}

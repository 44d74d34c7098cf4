/*
 * Builds the request object for a fix upload: after the base setup it creates a "Fix" report
 * builder on the "Upload" path, and initialises only when that builder's status is OK.
 */
package AlriNor;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class FixObj extends RTRepObj {
	
	public FixRepBld m_fxb;

	
	public FixObj( HttpServlet p_srvl, HttpServletRequest p_request, QNDBacc2 p_dBacc ) {
		super( p_srvl, p_request, p_dBacc );
		m_fxb = new FixRepBld( m_xDB, m_sTools, "Upload" );
		if( this.checkRslt( m_fxb ) ) {
			this.initMe( );
		}
		if( this.notOK() ) {
			this.addRsltAddFailInfo( "FixObj", "FixObj", "", "" );
		}
	}
	
	
	
	
	private void initMe( ) {
		init( null, "-none-" );
		// The service-role flag is taken from the user tool's fix-service check, after init has
		// run.
		m_roleIsSrvc = m_uRTool.isFixSrvc();
	}

	
	
	
}

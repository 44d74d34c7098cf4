/*
 * Turns the request's Mode value into the list flags m_modeIsAll, m_modeIsMy and m_modeIsWoCl and
 * the m_withAssign setting, starting from the defaults set in initMe.
 */
package AlriNor;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RTLstObj extends JalsaTixObj {
	
	public boolean m_modeIsAll,
	m_modeIsMy,
	m_modeIsWoCl;

	public String m_withAssign;

	
	public RTLstObj( HttpServlet p_Srvl, HttpServletRequest p_Request, QNDBacc2 p_dBAcc ) {
		super( p_Srvl, p_Request, p_dBAcc );
		this.initMe();
		if( this.notOK() ) {
			this.addRsltAddFailInfo( "RTLstObj", "RTLstObj", "", "" );
		}
	}
	
	
	/**
	 * An empty or unrecognised Mode leaves the flags as initMe set them. "Act" differs from "All"
	 * only by setting m_modeIsWoCl, and only "My" turns m_withAssign to "true".
	 */
	public void checkMode() {
		m_mode = m_sTools.getStrVal( "Mode" );
		if( m_mode.compareTo( "Act" ) == 0 ) {
			m_modeIsAll = true;
			m_modeIsMy = false;
			m_modeIsWoCl = true;
			m_withAssign = "false";
		}
		else if( m_mode.compareTo( "All" ) == 0 ) {
			m_modeIsAll = true;
			m_modeIsMy = false;
			m_modeIsWoCl = false;
			m_withAssign = "false";
		} else if( m_mode.compareTo( "My" ) == 0 ) {
			m_modeIsAll = false;
			m_modeIsMy = true;
			m_modeIsWoCl = true;
			m_withAssign = "true";
		}
	}
	
	
	private void initMe() {
		m_modeIsAll = false;
		m_modeIsWoCl = false;
		m_withAssign = "true";
	}
	
	
}

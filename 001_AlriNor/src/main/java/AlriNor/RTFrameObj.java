/*
 * Adds no state over JalsaTixObj: the constructor runs the base setup and an empty initMe, then
 * records a failure note when the status is not OK.
 */
package AlriNor;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RTFrameObj extends JalsaTixObj {

	
	public RTFrameObj( HttpServlet p_Srvl, HttpServletRequest p_Request, QNDBacc2 p_dBAcc ) {
		super( p_Srvl, p_Request, p_dBAcc );
		this.initMe( );
		if( this.notOK() ) {
			this.addRsltAddFailInfo( "RTFrameObj", "RTFrameObj", "", "" );
		}
	}
	
	
	private void initMe() {
		
	}

	
}

/*
 * Report builder for the "Fix" type: each constructor hands its database handle, either a DBacc2
 * or an XMLDB, and the file path to QNRepBld, then appends a note naming the overload if the
 * result is not OK.
 */
package AlriNor;

import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNRepBld;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLDB.XMLDB;

public class FixRepBld extends QNRepBld {

	public FixRepBld( DBacc2 p_DBacc, SrvltReqTools p_SRT, String p_FilePath ) {
		super( p_DBacc, p_SRT, p_FilePath, "Fix" );
		if( this.notOK() ) {
			this.addRsltAddInfo( "'FixBld.FixBld(..)' failed." );
		}
	}

	
	
	
	
	public FixRepBld( XMLDB p_xDB, SrvltReqTools p_SRT, String p_FilePath ) {
		super( p_xDB, p_SRT, p_FilePath, "Fix" );
		if( this.notOK() ) {
			this.addRsltAddInfo( "'FixBld.FixBld( XMLDB ..)' failed." );
		}
	}

	
	
	
}

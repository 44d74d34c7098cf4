/*
 * Prepares the state for editing a report of the given type. When the request carries a UID,
 * QNDocMan supplies the stored assignee and status.
 */
package AlriNor;

import JalsaTix.QNDocMan;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RTEditFrmObj extends RTFrameObj {
	
	public boolean m_statIsDraft,
			m_roleIsYours;
	public String m_assignee, m_stat, m_UID;
	public QNDocMan m_qnDm;
	
	
	public RTEditFrmObj( HttpServlet p_Srvl, HttpServletRequest p_Request, QNDBacc2 p_dBAcc, String p_RepType ) {
		super( p_Srvl, p_Request, p_dBAcc );
		this.initMe( p_RepType );
		if( this.notOK() ) {
			this.addRsltAddFailInfo( "RTEditFrmObj", "RTEditFrmObj", "", "" );
		}
	}
	
	
	
	
	private void initMe( String p_RepType ) {
		m_assignee = "";
		m_stat = "";
		m_statIsDraft = false;
		// Ownership defaults to true and is cleared only when the remote user differs from the
		// stored assignee.
		m_roleIsYours = true;
		m_UID = m_sTools.getStrVal( "UID" );
		m_qnDm = new QNDocMan( m_dBAcc.m_DB, p_RepType );
		if( m_UID.length() > 0 ) {
			m_assignee = m_qnDm.getAssignee( m_UID ).getString();
			if( m_User.compareTo( m_assignee ) != 0 )
				m_roleIsYours = false;
			m_stat = m_qnDm.getDocStat( m_UID ).getString();
			// An empty status or "dr" marks a draft, and a request without a UID is also treated
			// as a draft.
			if( (m_stat.length() == 0) || (m_stat.compareTo("dr") == 0) ) {
				m_statIsDraft = true;
			}
		} else {
			m_statIsDraft = true;
		}
	}
	
	
	
}

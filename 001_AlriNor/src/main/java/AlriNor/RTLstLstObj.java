/*
 * Prepares a document list request. It reads the search text, user group and list mode from the
 * request and creates a QNDocLstr. prepParam then collects filter parameters into a name-to-value
 * map and a four-column list.
 */
package AlriNor;

import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNDocLstr;

import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RTLstLstObj extends RTLstObj {
	
	public String m_assGroup,
	m_strRO,
	m_withEdit,
	m_srchTxt,
	m_srtMode,
	m_uGroup;

	public HashMap<String, String> m_paramMap;
	public QNDocLstr m_docLstr;
	public Rslt2DArray m_docLst,
	m_paramLst;
	
	
	public RTLstLstObj( HttpServlet p_Srvl, HttpServletRequest p_Request, QNDBacc2 p_dBAcc ) {
		super( p_Srvl, p_Request, p_dBAcc );
		this.initMe();
		if( this.notOK() ) {
			this.addRsltAddFailInfo( "RTLstLstObj", "RTLstLstObj", "", "" );
		}
	}
	
	
	private void initMe() {
		m_assGroup = "";
		m_strRO = "";
		m_withEdit = "false";
		m_srtMode = "nDw";
		m_paramMap = new HashMap<>();
		m_paramLst = new Rslt2DArray( 4 );
		m_docLst = new Rslt2DArray( true );
		m_docLstr = new QNDocLstr( m_dBAcc.m_DB );
		if( this.checkRslt( m_docLstr ) ) {
			m_srchTxt = m_sTools.getStrVal( "SrchTxt" );
			m_uGroup = m_sTools.getStrVal( "UGroup" );
			// checkMode sets the mode flags from the request's Mode value, and the assignment
			// group is then copied from m_yGroup.
			super.checkMode();
			m_assGroup = m_yGroup;
			this.setOK();
		}
	}
	
	
	/**
	 * Each call adds one row of label, value, comparator and numeric flag. The comparator is "="
	 * when no comparator label is given or the request leaves it empty. E.g. prepParam("Prio",
	 * "PrioCmp", "true") with PrioCmp empty adds ["Prio", value, "=", "true"] and maps PrioCmp to
	 * "=".
	 */
	protected void prepParam( String p_ParamLbl, String p_CmpParamLbl, String p_isNum ) {
		String cmpParam = "=";
		String param = m_sTools.getStrVal( p_ParamLbl );
		m_paramMap.put( p_ParamLbl, param );
		if( p_CmpParamLbl.length() > 0 ) {
			cmpParam = m_sTools.getStrVal( p_CmpParamLbl );
			if( cmpParam.length() < 1 )
				cmpParam = "=";
			m_paramMap.put( p_CmpParamLbl, cmpParam );
		}
		String[] paramLine = new String[ 4 ];
		paramLine[0] = p_ParamLbl;
		paramLine[1] = param;
		paramLine[2] = cmpParam;
		paramLine[3] = p_isNum;
		m_paramLst.add( paramLine );
	}
	
	
}

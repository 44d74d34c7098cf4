/*
 * Builds, loads and saves issue reports held as IssReport XML documents. bldIssRep assembles a new
 * document from request values, while loadIssData instead pulls a stored report back into the
 * request parameter list. save2DB stores the document only after one of them has set m_XDocIsInit.
 * Errors gather in the inherited result status, and each failing method appends its own note.
 */
package AlriNor;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNRepBld;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.QNservices.UserTool;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLDB.XMLDBNode;

public class IssRepBld extends QNRepBld {
	
	
	/**
	 * Issue number from the last non-draft save; empty until save2DB reads or assigns one.
	 */
	private String m_DocNum = "";
	
	
	public IssRepBld( DBacc2 p_DBacc, SrvltReqTools p_SRT, String p_FilePath ) {
		super( p_DBacc, p_SRT, p_FilePath, "IssReport" );
		if( this.notOK() ) {
			this.addRsltAddInfo( "'IssRepBld.IssRepBld(..)' failed." );
		}
	}


	
	
	
	public void bldIssRep( boolean p_IsDraft ) {
		// For a draft, the date, status, type, number and title attributes get the tolerant flag,
		// while priority, project and text are passed true in both cases.
		boolean bTolerant = false;
		try {
			if( p_IsDraft )
				bTolerant = true;
			
			m_xDoc = new RsltXMLDoc( "", "IssReport", "QN.IssReportV01.dtd", null );
			if( this.checkRslt( m_xDoc ) ) {
				RsltXMLNode tNode = m_xDoc.getTopNode();
				
				// A draft takes its assignee through the request-based appAttr overload, whereas a
				// final report gets the issue supervisor from UserTool and adds no Assignd
				// attribute if that lookup fails.
				if( p_IsDraft )
					this.appAttr( tNode, "Author", "Assignd", false );
				else {
					UserTool ut = new UserTool( m_xDB.m_DB );
					RsltString rVal = ut.getIssSuper();
					if( this.checkRslt( rVal ) )
						tNode.addAttribute( "Assignd", rVal.getString() );
				}
				this.checkRslt( tNode );
		
				this.checkRslt( m_SRT );
				this.appAttr( tNode, "Author", false );
				this.appDateTime( tNode, "Date", "Time", "DateTime", bTolerant );
				this.appAttr( tNode, "IssStat", bTolerant );
				this.appAttr( tNode, "IssType", bTolerant );
				this.appAttr( tNode, "IssNum", bTolerant );
				this.appAttr( tNode, "Prio", true );
				this.appAttr( tNode, "Proj", true );
				this.appAttr( tNode, "Title", bTolerant );
				// UID is added only when the request supplies a non-empty value.
				RsltString rVal = m_SRT.getVal( "UID" );
				if( rVal.getString().length() > 0 )
					tNode.addAttribute("UID", rVal.getString() );
				this.appTxtNode( tNode, "Text", true );
				// Logs are appended only when attaching existing files succeeded, and the first
				// failing result becomes this builder's status.
				Rslt aRes = this.appExistFiles( tNode );
				if( aRes.isOK(true) )
					aRes = this.appExistLogs( tNode );
				if( !aRes.isOK(true) )
					this.setRsltStat( aRes );
			}
		} catch( Exception excp ) {
			this.setRsltByExcp( excp );
		}
		// m_XDocIsInit is set only when the whole build left the status OK, which save2DB
		// requires.
		if( this.notOK() )
			this.addRsltAddInfo( "'IssRepBld.bldProbRep(..)' failed." );
		else
			m_XDocIsInit = true;
	}
	
	
	public String getDocNum() {
		return m_DocNum;
	}
	
	
	// Loads the stored report and puts its attributes and text into the parameter list.
	public Rslt loadIssData( String p_UID ) {
		Rslt res = new Rslt( true );
		// Errors first collect in the local result, which is merged into this object's status
		// afterwards and also returned.
		XMLDBNode xNode = m_xDB.getXMLsubTree( p_UID );
		if( res.checkRslt( xNode ) ) {
			m_xDoc = xNode.m_RxDoc;
			RsltTable attrs = m_xDB.getNodeAttrs( p_UID );
			if( res.checkRslt( attrs ) )
				m_SRT.add2ParamLst( attrs );
			RsltString val = xNode.getSubNodeVal( "Text" );
			if( res.checkRslt( val, true ) )
				m_SRT.add2ParamLst( "Text", val.getString() );
			// The document counts as initialised only when the subtree, its attributes and its
			// Text value all loaded.
			if( res.isOK(true) )
				m_XDocIsInit = true;
		}
		if( !this.checkRslt( res ) ) {
			this.addRsltAddInfo( "'IssRepBld.loadIssData(..)' failed." );
		}
		return res;
	}
	
	
	public RsltString save2DB( String p_Author, boolean p_IsDraft ) {
		RsltString UID = new RsltString( true );
		try {
			// Without a built or loaded document, the returned UID carries an error and nothing is
			// stored.
			if( !m_XDocIsInit ) {
				UID.setInError( "m_xDoc not init." );
			} else {
				RsltXMLNode node = m_xDoc.getTopNode();
				// Only final saves get an issue number: an existing IssNum is kept, otherwise the
				// value of getIncrCounter on Counters/PRCount is used and written back. E.g. an
				// empty IssNum with the counter giving 42 sets both m_DocNum and IssNum to "42".
				if( !p_IsDraft ) {
					RsltString rVal = node.getAttrVal( "IssNum" );
					if( rVal.getString().length() > 0 ) {
						m_DocNum = rVal.getString();
					} else {
						rVal = m_xDB.m_DB.getIncrCounter( "Counters", "PRCount" );
						if( UID.checkRslt( rVal ) ) {
							m_DocNum = rVal.getString();
							node.addAttribute( "IssNum", m_DocNum );
						}
					}
				}

				String dateTime = BTools.getNowISODateTimeSec();
				// Files are stored with the author and one shared timestamp before the document;
				// if that fails, the UID is in error and the document is not saved.
				Rslt res = this.storeFile( node, p_Author, "FileDesc", dateTime );
				if( UID.checkRslt( res,true ) ) {
					UID = super.save2DB( m_xDoc ); 
				}
				
			}
		} catch( Exception excp ) {
			UID.setRsltByExcp( excp );
		}
		if( !this.checkRslt( UID ) ) {
			this.addRsltAddInfo( "'IssRepBld.save2DB(..)' failed." );
		}
		
		return UID;
	}

	
	
}

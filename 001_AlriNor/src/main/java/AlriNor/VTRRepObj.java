/*
 * Backs the problem-report view page on top of TRRepObj. A QNA=IssProb request saves the posted
 * report through the inherited handleSave, which also logs and mails the assignee on submit. Any
 * other request loads the report named by UID after a QNDocMan check against the "ProbReport" set.
 * Public fields then carry the ticket, title, role flags, status object and navigation strings for
 * the page.
 */
package AlriNor;

import JalsaTix.QNDocMan;
import JalsaTix.TRStat;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class VTRRepObj extends TRRepObj
{
  public  String      m_hrefTail;
  public  boolean     m_statIsSub;
  public  boolean     m_docNotFound;
  public  boolean     m_roleIsInYGrp;
  public  boolean     m_roleIsYours;
  public  String      m_notify;
  public  String      m_qStr;
  public  String      m_stat;
  public  String      m_ticket;
  public  String      m_title;
  public  TRStat      m_statObj;
  public  QNDocMan    m_qnDm;

  public VTRRepObj(
          HttpServlet           p_Srvl
          ,HttpServletRequest   p_Request
          ,QNDBacc2             p_dBAcc    )
  {
      super( p_Srvl, p_Request, p_dBAcc );

      m_qnDm = new QNDocMan(  p_dBAcc.m_DB, "ProbReport" );

      initMe( );

      if( notOK( ) )
        addRsltAddFailInfo( "VTRRepObj", "VTRRepObj", "", "" );
  }

  private void initMe( )
  {
    // m_statObj starts as null and is only replaced for an existing document, so the page must
    // handle a null status object.
    m_statIsSub   = true;
    m_docNotFound = false;
    m_roleIsInYGrp= false;
    m_roleIsYours = false;
    m_hrefTail    = "";
    m_notify      = "";
    m_stat        = "";
    m_ticket      = "";
    m_title       = "";
    m_qStr        = "";
    m_statObj     = null;
  }

  public Rslt initObj( )
  {
    Rslt    res = new Rslt( true );
    String  UIDstr = "";
    RsltString  rVal;

    if( m_sTools.isExpVal( "QNA", "IssProb" ).isOK( ) )
    {
      //  ! ! ! "ProbStat" must match name of Radiobutton in FormPost  ! ! ! !
      m_stat = m_sTools.getStrVal( "ProbStat" );
      // The posted status gives the draft and submit flags passed to handleSave.
      TRStat statObj      = new TRStat( m_stat );
      m_statIsDraft       = statObj.isDraft( );
      m_statIsSub         = statObj.isSub( );

      rVal = handleSave( m_statIsDraft, m_statIsSub );
      m_UID = rVal;        // newUID

      UIDstr = rVal.getString( );

      // Only an edit, meaning a status that is neither draft nor submitted, gets a process-log
      // entry here; submitted reports are logged inside handleSave.
      if( res.checkRslt( rVal ) )
        if( ! m_statIsDraft && ! m_statIsSub )    // Status "edited"
        {
          String txt  = SFormatter.format( m_resBndl.getString( "msgDocChgBy" ), SFormatter.encodeHTML( m_User ) );
          m_trb.appProcLogX( m_UID.getString( ), txt );
        }
      if( res.isOK( ) )     // UIDstr must be set by now!
      {
        // UIDstr here is the string taken from handleSave's result, which m_UID also holds.
        m_qStr = "VQANavDoc?QNA=ViewTR&UID=" + UIDstr;
        m_hrefTail = "?QNA=ViewTR&UID=" + UIDstr;
      }
    }
    else  // view request
    {
      m_UID = m_sTools.getVal( "UID" );
      UIDstr = m_UID.getString( );

      // remark res is erased!!!
      res = m_qnDm.chkDoc( m_UID.getString( ) );
      // A missing document counts as success with m_docNotFound set, so the page can show a
      // not-found state and the reads below are skipped.
      if( res.isInStat( RsltStatVal.NOT_FOUND ) )    // document does not exist
      {
        res.setOK( );
        m_docNotFound = true;
      }
      else if( m_sTools.isExpVal( "QNA", "ViewTR" ).isOK( ) )
          m_qStr = "VQANavDoc?" + m_sTools.m_Req.getQueryString( );
    }

    // The status is read only for an existing document after a successful check, so m_statObj
    // stays null when the document is missing or a step failed.
    if( res.isOK( ) && ! m_docNotFound )
    {
      // Get ticket, title, roles and status
      m_ticket = m_qnDm.m_xDB.getAttrVal( UIDstr, "Ticket" ).getString( );
      m_title = m_qnDm.m_xDB.getAttrVal( UIDstr, "Title" ).getString( );
      m_roleIsYours = m_uRTool.isYours( UIDstr );
      m_roleIsInYGrp = m_uRTool.isTRInYGrp( UIDstr );
      RsltString rStr = m_qnDm.getDocStat( m_UID.getString( ) );
      m_statObj = new TRStat( rStr.getString( ) );
    }

    // The notify script is set only when the request as a whole succeeded.
    if( res.isOK( ) )
      m_notify = "notify( \"ProbIssOK\" );";

    return( res );
  }

}

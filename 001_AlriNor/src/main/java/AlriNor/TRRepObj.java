/*
 * Builds and stores a problem report from the submitted form. The constructor creates a TRRepBld
 * for the "Upload" context and passes it to the base class together with the edit page
 * "EditTR.jsp". handleSave then drives that builder through building, saving and, for submitted
 * reports, process-log entries and a mail to the assignee. Step results are merged into Rslt
 * objects and logged, and the later logging and mail calls still run after an earlier step has
 * recorded a failure.
 */
package AlriNor;

import JalsaTix.UserMailTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class TRRepObj extends RTRepObj
{
  public  TRRepBld     m_trb;

  public TRRepObj(
          HttpServlet       p_Srvl
          ,HttpServletRequest   p_Request
          ,QNDBacc2             p_dBAcc     )
  {
    super( p_Srvl, p_Request, p_dBAcc );
    m_trb = new TRRepBld( m_xDB, m_sTools, "Upload" );

    // The builder's result is checked on this object; the notOK test at the end of the constructor
    // reports any failure recorded here or by init.
    checkRslt( m_trb );

    super.init( m_trb, "EditTR.jsp" );

    m_roleIsSrvc = m_uRTool.isTRSrvc( );

    if( notOK( ) )
      addRsltAddFailInfo( "TRRepObj", "TRRepObj", "", "" );
  }

  protected RsltString  handleSave(
          boolean p_IsDraft
          ,boolean p_IsSub    )
  {
    // Starts with an empty string; if the build fails, checkRslt records that failure on this
    // object and it is returned without any save.
    RsltString rUID = new RsltString( "" );
    Rslt       res  = m_trb.bldProbRep( p_IsDraft, p_IsSub );
    if( rUID.checkRslt( res ) )
    {
      rUID = m_trb.save2DB( m_User, p_IsDraft, true );
      // Only submitted reports that were saved successfully get log entries and a mail; drafts and
      // plain saves return straight after save2DB. m_UID must be set first because
      // issueMail4NewDoc reads it to build the view link.
      if( rUID.isOK( ) && p_IsSub )
      {
        m_UID = rUID;
        String sUID = rUID.getString( );
        String txt  = SFormatter.format( m_resBndl.getString( "msgNewDocBy" ) , m_User );
        res = m_trb.appProcLogX(  sUID, txt );

        RsltString rVal = m_trb.getAssignee( sUID );
        // The lookup status is merged into res so that a failed lookup is logged below, while the
        // second log entry and the mail still run with whatever string rVal holds.
        res.setRsltStat( rVal );

        m_sTools.logIfErr( res );

        txt = SFormatter.format( m_resBndl.getString( "msgRepAssgnTo" ) , rVal.getString( ) );
        res.setRsltStat( m_trb.appProcLogX( sUID, txt ) );

        res.setRsltStat( issueMail4NewDoc( rVal.getString( ) ) );

        m_sTools.logIfErr( res );
      }
    }
    if( rUID.notOK( ) )
      rUID.addRsltAddFailInfo(  "TRRepObj", "handleSave", ""
                              , "IsDraft: " + p_IsDraft + ", IsSub: " + p_IsSub );
    m_sTools.logIfErr( rUID );
    return( rUID );
  }

  protected Rslt  issueMail4NewDoc( String p_Assgn )
  {
    // Mails the assignee three things: a subject carrying the ticket number, a plain-text body of
    // subject, view URL and title, and an HTML body with a link. Only the HTML body encodes the
    // title. It needs m_UID to be set.
    UserMailTool  mt        = new UserMailTool( m_dBAcc.m_DB );
    String        repTitle  = m_sTools.getStrVal( "Title" );
    String        ticketNum = m_trb.getTicket( );
    String        theUrl    = m_sTools.getUrl4DocView( m_UID.getString( ), "ViewTR" );
    String        sender    = m_resBndl.getString( "valSenderMail" );
    String        senderClear = m_resBndl.getString( "valSenderClear" );

    String        mSubj = SFormatter.format( m_resBndl.getString( "lblNewProbRep" ), ticketNum );
    String        mMsg  = "<p>" + mSubj + ":</p>";
    mMsg += "<p><a href=\"" + theUrl + "\">" + ticketNum + " " + SFormatter.encodeHTML( repTitle ) + "</a></p>";

    String  pMsg  = mSubj;
    pMsg += "\n" + theUrl +  " (" + repTitle + ")";


    Rslt          res = mt.mailToAssgn( p_Assgn, mSubj, pMsg, mMsg, sender, senderClear );

    return( res );
  }
}

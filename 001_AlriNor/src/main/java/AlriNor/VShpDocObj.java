/*
 * Backs the shipping-document view page. A QNA=IssShp request saves the posted document; any other
 * request loads the document named by the UID parameter after checking it exists. Results land in
 * public fields for the page, and the title is composed from the application and ship-release
 * attributes. Defaults are set only when the QNDocMan for "ShpDoc" reports success.
 */
package AlriNor;

import JalsaTix.QNDocMan;
import JalsaTix.ShpDocStat;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class VShpDocObj extends ShpDocObj
{
  public  String      m_hrefTail;
  public  boolean     m_statIsSub;
  public  boolean     m_docNotFound;
  public  boolean     m_roleIsInYGrp;
  public  boolean     m_roleIsYours;
  public  String      m_notify;
  public  String      m_qStr;
  public  String      m_stat;
  public  String      m_title;
  public  ShpDocStat  m_statObj;
  public  QNDocMan    m_qnDm;

  public VShpDocObj(
          HttpServlet           p_Srvl
          ,HttpServletRequest   p_Request
          ,QNDBacc2             p_dBAcc    )
  {
      super( p_Srvl, p_Request, p_dBAcc );

      m_qnDm = new QNDocMan(  p_dBAcc.m_DB, "ShpDoc" );

      // If the document manager fails, initMe is skipped. The fields then keep Java defaults, null
      // strings and false flags, and the failure is tagged just below.
      if( checkRslt( m_qnDm ) )
      {
        initMe( );
      }
      if( notOK( ) )
        addRsltAddFailInfo( "VShipDocObj", "VShipDocObj", "", "" );
  }

  private void initMe( )
  {
    m_statIsSub   = true;
    m_docNotFound = false;
    m_roleIsInYGrp= false;
    m_roleIsYours = false;
    m_hrefTail    = "";
    m_notify      = "";
    m_stat        = "";
    m_title       = "";
    m_qStr        = "";
    m_statObj     = null;
  }

  public Rslt initObj( )
  {
    Rslt    res = new Rslt( true );
    String  UIDstr = "";
    RsltString  rVal;

    if( m_sTools.isExpVal( "QNA", "IssShp" ).isOK( ) )
    {
      //  ! ! ! "ShipStat" must match name of Radiobutton in FormPost  ! ! ! !
      m_stat = m_sTools.getStrVal( "ShipStat" );
      // The posted status yields the draft and submit flags that handleSave receives and that
      // select the edit-log branch.
      ShpDocStat statObj  = new ShpDocStat( m_stat );
      m_statIsDraft       = statObj.isDraft( );
      m_statIsSub         = statObj.isSub( );

      rVal = handleSave( m_statIsDraft, m_statIsSub );
      m_UID = rVal;        // newUID

      UIDstr = rVal.getString( );

      // An edit is logged only after a successful save whose status is neither draft nor
      // submitted.
      if( res.checkRslt( rVal ) )
        if( ! m_statIsDraft && ! m_statIsSub )    // Status "edited"
        {
          String title  = m_resBndl.getString( "lblDocChg" );
          String txt    = SFormatter.format( m_resBndl.getString( "msgDocChgBy" ), SFormatter.encodeHTML( m_User ) );
          m_sdb.addLogX( m_UID.getString(), m_User, title, txt, "", "" );
        }
      if( res.isOK( ) )     // UIDstr must be set by now!
      {
        UIDstr = m_UID.getString( );
        m_qStr = "VQANavDoc?QNA=ViewShpDoc&UID=" + UIDstr;
        m_hrefTail = "?QNA=ViewShpDoc&UID=" + UIDstr;
      }
    }
    else  // view request
    {
      m_UID = m_sTools.getVal( "UID" );
      UIDstr = m_UID.getString( );

      // remark res is erased!!!
      res = m_qnDm.chkDoc( m_UID.getString( ) );
      // A missing document counts as success with m_docNotFound set, so the page can show a
      // not-found state and the attribute reads below are skipped.
      if( res.isInStat( RsltStatVal.NOT_FOUND ) )    // document does not exist
      {
        res.setOK( );
        m_docNotFound = true;
      }
      else
      {
        m_stat = m_qnDm.getDocStat( m_UID.getString( ) ).getString( );
        if( m_sTools.isExpVal( "QNA", "ViewShpDoc" ).isOK( ) )
          m_qStr = "VQANavDoc?" + m_sTools.m_Req.getQueryString( );
      }
    }

    // Built even from an empty m_stat, as it is when the document is missing.
    m_statObj = new ShpDocStat( m_stat );
    if( res.isOK( ) && ! m_docNotFound )
    {
      // Title is built from application and ship release
      m_title = m_qnDm.m_xDB.getAttrVal( UIDstr, "Appl" ).getString( );
      m_title += " " + m_qnDm.m_xDB.getAttrVal( UIDstr, "ShipRel" ).getString( );
      m_roleIsYours = m_uRTool.isYours( UIDstr );
      // Group membership is tested with isCRInYGrp, the same call the change-request view uses.
      m_roleIsInYGrp = m_uRTool.isCRInYGrp( UIDstr );
    }

    if( res.isOK( ) )
      m_notify = "notify( \"VShpDocOK\" );";

    return( res );
  }

}

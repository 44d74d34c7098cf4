/*
 * Backs the fix-document view page. initObj treats a request with QNA=IssFix as a save and any
 * other request as a view of the document named by the UID parameter, which is checked through a
 * QNDocMan over the "Fix" set. The getters read the fix's assignee, description, implementation
 * and test-requirement text from m_xDB under the current m_UID, so they only make sense after
 * initObj has set it. getFixLstPrepd renders the stored fix entries as editable table rows and
 * records how many there were in m_FixCount.
 */
package AlriNor;

import JalsaTix.FixRepStat;
import JalsaTix.QNDocMan;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.Basics.SetList;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class VFixObj extends FixObj
{
  public  String      m_hrefTail;
  public  boolean     m_docNotFound;
  public  boolean     m_roleIsYours;
  /**
   * Number of rows produced by the last getFixLstPrepd call; it stays 0 until that call runs, or
   * when no fix list exists.
   */
  public  int         m_FixCount;
  public  String      m_notify;
  public  String      m_qStr;
  public  String      m_stat;
  public  String      m_ticket;
  public  String      m_title;
  public  FixRepStat  m_statObj;
  public  QNDocMan    m_qnDm;

  public VFixObj(
          HttpServlet           p_srvl
          ,HttpServletRequest   p_request
          ,QNDBacc2             p_dBacc    )
  {
      super( p_srvl, p_request, p_dBacc );

      m_qnDm = new QNDocMan(  p_dBacc.m_DB, "Fix" );

      initMe( );

      if( notOK( ) )
        addRsltAddFailInfo( "VFixObj", "VFixObj", "", "" );
  }

  private void initMe( )
  {
    m_docNotFound = false;
    m_roleIsYours = false;
    m_FixCount    = 0;
    m_hrefTail    = "";
    m_notify      = "";
    m_stat        = "";
    m_ticket      = "";
    m_title       = "";
    m_qStr        = "";
    m_statObj     = null;
  }

  public String   getFixAuthor( )
  {
    // The author comes from the Assignd attribute of the fix document itself.
    String      val = m_xDB.getAttrVal( m_UID.getString( ), "Assignd" ).getString( );
    return( val );
  }

  public String getFixDesc( )
  {
    // Desc, FixImp and TestReq are child nodes read by the fix document's UID as parent; these
    // three getters differ only in the node name.
    String      val = m_xDB.getNodeValByParent( "Desc", m_UID.getString( ) ).getString( );
    return( val );
  }

  public String getFixImp( )
  {
    String      val = m_xDB.getNodeValByParent( "FixImp", m_UID.getString( ) ).getString( );
    return( val );
  }

  public String getFixTstReq( )
  {
    String      val = m_xDB.getNodeValByParent( "TestReq", m_UID.getString( ) ).getString( );
    return( val );
  }

  /**
   * Builds one table row per FixEntry under the document's first FixLst child, and returns an
   * empty string when there is no FixLst. Input names carry the row index, so the third entry
   * yields FixDate2 through FixCmnt2 and a button with id DelFixBut2. A posted form can therefore
   * be matched to rows by suffix.
   */
  public String getFixLstPrepd( )
  {
    String        html    = "";
    SetList       uidLst  = m_xDB.getUIDLstByParent( "FixLst", m_UID.getString( ) );

    // Only the first FixLst node is used; any others are ignored.
    if( uidLst.size( ) > 0 )
    {
      String aUID = uidLst.get( 0 );
      uidLst = m_xDB.getUIDLstByParent( "FixEntry", aUID );
      // Set as a side effect so that the page can learn how many indexed rows were written.
      m_FixCount = uidLst.size( );
      for( int i=0; i < m_FixCount; i++ )
      {
        aUID = uidLst.get( i );
        html += "<tr>";

        String  val = m_xDB.getAttrVal(  aUID, "DateTime" ).getString( );
        // A single ISO date-time attribute is split into a separate date field and time field.
        html += "<td><input name=\"FixDate" + i + "\" size=\"8\" value=\"" + BTools.getDateFromISODateTime( val ) + "\" /></td>";
        html += "<td><input name=\"FixTime" + i + "\" size=\"4\" value=\"" + BTools.getTimeFromISODateTime( val ) + "\" /></td>";

        // The remaining attributes are HTML-encoded before being placed in the value and title
        // attributes.
        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Author" ).getString( ) );
        html += "<td><input name=\"FixAuth" + i + "\" size=\"10\" value=\"" + val + "\" /></td>";

        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Path" ).getString( ) );
        html += "<td><input name=\"FixPath" + i + "\" size=\"40\" value=\"" + val + "\" title=\"" + val + "\" /></td>";

          val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Name" ).getString( ) );
        html += "<td><input name=\"FixFile" + i + "\" size=\"20\" value=\"" + val + "\" title=\"" + val + "\" /></td>";

        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Branch" ).getString( ) );
        html += "<td><input name=\"FixBranch" + i + "\" size=\"14\" value=\"" + val + "\" title=\"" + val + "\" /></td>";

        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Label" ).getString( ) );
        html += "<td><input name=\"FixLbl" + i + "\" size=\"10\" value=\"" + val + "\" /></td>";

        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Rel" ).getString( ) );
        html += "<td><input name=\"FixRel" + i + "\" size=\"5\" value=\"" + val + "\" /></td>";

        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Section" ).getString( ) );
        html += "<td><input name=\"FixSect" + i + "\" size=\"20\" value=\"" + val + "\" title=\"" + val + "\" /></td>";

        val  = SFormatter.encodeHTML( m_xDB.getAttrVal(  aUID, "Cmnt" ).getString( ) );
        html += "<td><input name=\"FixCmnt" + i + "\" size=\"20\" value=\"" + val + "\" title=\"" + val + "\" /></td>";

        // The row index is printed before the delete button, and delFixLine receives the button
        // id, whose numeric suffix identifies the row.
        html += "<td>" + i + "<button id=\"DelFixBut" + i + "\" type=\"button\" onClick=\"delFixLine( this.id ); \">" + m_resBndl.getString( "blblDel" ) + "</button></td>";

        html += "</tr>";
      }
    }

    return( html );
  }

  private RsltString  handleSave( )
  {
    RsltString  rStr = new RsltString( );

    rStr.setInError( "Not Implemented" );

    return( rStr );
  }

  public Rslt initObj( )
  {
    Rslt        res = new Rslt( true );
    String      UIDstr = "";

    // On a save request the posted FixStat is kept as m_stat, and the document UID is taken from
    // handleSave's result.
    if( m_sTools.isExpVal( "QNA", "IssFix" ).isOK( ) )
    {
      //  ! ! ! "FixStat" must match name of Radiobutton in FormPost  ! ! ! !
      m_stat = m_sTools.getStrVal( "FixStat" );

      RsltString rVal = handleSave( );
      m_UID = rVal;        // newUID

      UIDstr = rVal.getString( );

      // After a successful save, a change-log entry is written with the HTML-encoded user name;
      // there is no draft or submit distinction for fixes.
      if( res.checkRslt( rVal ) )
      {
        String title  = m_resBndl.getString( "lblDocChg" );
        String txt    = SFormatter.format( m_resBndl.getString( "msgDocChgBy" ), SFormatter.encodeHTML( m_User ) );
        m_fxb.addLogX( m_UID.getString( ), m_User, title, txt, "", "" );
      }
      if( res.isOK( ) )     // UIDstr must be set by now!
      {
        UIDstr = m_UID.getString( );
        m_qStr = "VQANavDoc?QNA=ViewFix&UID=" + UIDstr;
        m_hrefTail = "?QNA=ViewFix&UID=" + UIDstr;
      }
    }
    else  // view request
    {
      m_UID = m_sTools.getVal( "UID" );
      UIDstr = m_UID.getString( );

      // remark res is erased!!!
      res = m_qnDm.chkDoc( UIDstr );
      if( res.isInStat( RsltStatVal.NOT_FOUND ) )    // document does not exist
      {
        res.setOK( );
        m_docNotFound = true;
      }
      else
      {
        m_stat = m_qnDm.getDocStat( UIDstr ).getString( );
        if( m_sTools.isExpVal( "QNA", "ViewFix" ).isOK( ) )
          m_qStr = "VQANavDoc?" + m_sTools.m_Req.getQueryString( );
      }
    }

    // Built from whatever m_stat holds, which is an empty string when the document was not found.
    m_statObj = new FixRepStat( m_stat );
    if( res.isOK( ) && ! m_docNotFound )
    {
      // Get ticket, title and role
      m_ticket = m_qnDm.m_xDB.getAttrVal( UIDstr, "Ticket" ).getString( );
      m_title = m_qnDm.m_xDB.getAttrVal( UIDstr, "Title" ).getString( );
      // For fixes only ownership is checked; no group-role flag exists here.
      m_roleIsYours = m_uRTool.isYours( UIDstr );
    }

    // The notify script is set only for an overall successful request, including the not-found
    // case.
    if( res.isOK( ) )
      m_notify = "notify( \"FixIssOK\" );";

    return( res );
  }

}

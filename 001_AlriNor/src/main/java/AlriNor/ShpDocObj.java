/*
 * Handles the ShpDoc document page. The constructor creates a ShpDocBld in "Upload" mode on the
 * shared XML database and request tools. It finishes setup (EditShpDoc.jsp page, service-role
 * flag) only when that builder reports success, and any failure is added to this object's own
 * result. issueMail4NewDoc takes the request title, the builder's ticket and the current UID and
 * sends an HTML and a plain-text notice to the supervisor address.
 */
package AlriNor;

import JalsaTix.UserMailTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ShpDocObj extends RTRepObj
{

  public ShpDocBld m_sdb;

  public ShpDocObj(
    HttpServlet p_Srvl,
    HttpServletRequest p_Request,
    QNDBacc2 p_dBAcc)
  {
    super(p_Srvl, p_Request, p_dBAcc);

    m_sdb = new ShpDocBld(m_xDB, m_sTools, "Upload");
    // initMe runs only when the builder came up without error; otherwise the failure is picked up
    // by the notOK check below.
    if( checkRslt(m_sdb) )
      {
        initMe();
      }

    if( notOK() )
      {
        addRsltAddFailInfo("ShpRepObj", "ShpRepObj", "", "" );
      }
  }

  private void initMe()
  {
    // The builder has to be bound before the page is used, and the service-role flag is read from
    // the user role tool at the same time.
    init(m_sdb, "EditShpDoc.jsp");
    m_roleIsSrvc = m_uRTool.isDplSrvc();
  }

   protected RsltString handleSave(boolean isDraft, boolean isSub)
  {
    RsltString rUID = new RsltString("");

    rUID.setInError("####### handleSave not impemented.");

    if( rUID.notOK() )
      {
        rUID.addRsltAddInfo("ShipRepObj.handleSave() failed.");
      }
    return rUID;
  }


  protected Rslt issueMail4NewDoc()
  {
    UserMailTool mt = new UserMailTool(m_dBAcc.m_DB);

    String repTitle = m_sTools.getStrVal("Title");
    String ticketNum = m_sdb.getTicket();
    // The view link is built from the UID of the document just handled, so m_UID must already be
    // set when this is called.
    String theUrl = m_sTools.getUrl4DocView(
      m_UID.getString(), "ViewShpDoc" );
    String sender = m_resBndl.getString("valSenderMail");
    String senderClear = m_resBndl.getString("valSenderClear");
    String mSubj = SFormatter.format(m_resBndl.getString("lblNewCRRep"),
      ticketNum);

    // The HTML body encodes the title, but the plain-text body below carries it as entered.
    String mMsg = "<p>" + mSubj + ":</p>";
    mMsg += ( "<p><a href=\"" + theUrl + "\">"+ ticketNum + " "
      + SFormatter.encodeHTML(repTitle) + "</a></p>" );

    String pMsg = mSubj;
    pMsg += ( "\n" + theUrl + " (" + repTitle + ")" );

    // The recipient address comes from getSuperVforShp, and the display name is a fixed label.
    RsltString rec = mt.getSuperVforShp();
    String recCl = "CR Supervisor";
    Rslt res = mt.postMail(rec.getString(), recCl,
      null, mSubj, pMsg, mMsg, sender, senderClear);
    return res;
  }

}

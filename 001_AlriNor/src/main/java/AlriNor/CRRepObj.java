/*
 * Saves change requests submitted from a web form. handleSave builds the document with CRRepBld
 * and stores it. On submission it also writes creation and assignment entries to the process log
 * and mails the change-request supervisor a link. m_crb is created in a field initializer, which
 * runs after the superclass constructor, so it uses m_xDB and m_sTools as that constructor left
 * them.
 */
package AlriNor;

import JalsaTix.UserMailTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CRRepObj extends RTRepObj {
    public CRRepBld m_crb = new CRRepBld( m_xDB, m_sTools, "Upload" );
    
    public CRRepObj ( HttpServlet p_Srvl, HttpServletRequest p_Request
                    , QNDBacc2 p_dBAcc          ) {
        super( p_Srvl, p_Request, p_dBAcc ); 

        if ( checkRslt ( m_crb ) ) {
          initMe();
        }   
        if ( notOK() ) {
          addRsltAddFailInfo( "CRRepObj", "CRRepObj", "", "" );
        }
    }

    private void initMe() {
        init( m_crb, "EditCR.jsp" );
        m_roleIsSrvc = m_uRTool.isCRSrvc();
    }


    /**
     * The save runs only if the build succeeded. Otherwise the empty rUID carries the build error
     * back to the caller. Only submissions, not drafts, get log entries and mail.
     */
    protected RsltString handleSave( boolean isDraft, boolean isSub ) {
       Rslt res = new Rslt(true);
       RsltString rUID = new RsltString("");

       res = m_crb.bldCRRep(isDraft, isSub);
       if ( rUID.checkRslt(res) ) {
          rUID = m_crb.save2DB( m_User, isDraft, true );
          if ( rUID.isOK() && isSub ) {
             // m_UID must be set before issueMail4NewDoc, which builds the document link from it.
             m_UID = rUID;
             String txt = SFormatter.format(m_resBndl.getString("msgNewDocBy"), m_User);
             m_crb.appProcLogX( m_UID.getString(), txt ); 
             RsltString rVal = m_crb.getAssignee(m_UID.getString());
             txt = SFormatter.format(m_resBndl.getString("msgRepAssgnTo"), rVal.getString() );
             m_crb.appProcLogX( m_UID.getString(), txt ); 
             res = issueMail4NewDoc();
          }
       }
       if ( rUID.notOK() ) rUID.addRsltAddInfo( "CRObj.handleSave() failed." );
       return rUID;
    }

    /**
     * Sends both an HTML body, with ticket and title escaped by htmlText, and a plain-text body,
     * where they stay unescaped. The recipient comes from getSuperVforCR.
     */
    protected Rslt issueMail4NewDoc () {
       UserMailTool mt = new UserMailTool( m_dBAcc.m_DB );
       String repTitle = m_sTools.getStrVal("Title");
       String ticketNum = m_crb.getTicket();
       String theUrl = m_sTools.getUrl4DocView(m_UID.getString(), "ViewCR");

       String sender      = m_resBndl.getString("valSenderMail");
       String senderClear = m_resBndl.getString("valSenderClear");
       String mSubj       = SFormatter.format(m_resBndl.getString("lblNewCRRep"), ticketNum);

       String mMsg  = "<p>"+mSubj+":</p>";
       mMsg += "<p><a href=\""+theUrl+"\">"+htmlText(ticketNum)+" "+htmlText(repTitle)+"</a></p>";

       String pMsg  = mSubj;
       pMsg = pMsg + "\n" + theUrl+" ("+repTitle+")";

       RsltString rec = mt.getSuperVforCR();
       String recCl = "CR Supervisor";

       Rslt res = mt.postMail( rec.getString(), recCl, null, mSubj, pMsg, mMsg, sender, senderClear);

       return res;
    }

    /**
     * Escapes the five HTML-special characters and returns null for null. For example, "A&B<1>"
     * becomes "A&amp;B&lt;1&gt;".
     */
    private static String htmlText( String p_Txt ) {
       if ( p_Txt == null ) return p_Txt;
       StringBuilder sb = new StringBuilder( p_Txt.length() );
       for ( int i = 0; i < p_Txt.length(); i++ ) {
          char c = p_Txt.charAt(i);
          switch ( c ) {
             case '&':  sb.append("&amp;");  break;
             case '<':  sb.append("&lt;");   break;
             case '>':  sb.append("&gt;");   break;
             case '"':  sb.append("&quot;"); break;
             case '\'': sb.append("&#39;");  break;
             default:   sb.append(c);
          }
       }
       return sb.toString();
    }

   
}

/*
 * Answers GET and POST alike through one handler. The handler checks the request-helper setup and
 * echoes the escaped QNA parameter back as HTML. When the result object reports failure, it
 * instead mails the administrator, logs the error and prints three error paragraphs. A database
 * accessor is opened for each request, is used only to build the mail tool on failure, and is
 * closed at the end.
 */
import JalsaTix.UserMailTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNRscBundle;
import com.valtevex.QNservices.SrvltReqTools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* TExec report services
*/
public class TExecRep extends HttpServlet 
  {
    static final long serialVersionUID = 61940010L;

    @Override protected void service( HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
      {
        super.service( req, resp);
      }

    @Override public void doGet( HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException 
      {
        handleReq( req, resp);
      }

    @Override public void doPost( HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException 
      {
        handleReq( req, resp);
      }

    public void handleReq( HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException
      {
        boolean notHandled = true;
        String msg1="";
        resp.setContentType( "text/html");
        PrintWriter out = resp.getWriter();
        QNRscBundle resBndl = new QNRscBundle( "QNLabels", req.getLocale());
        // Starts in the OK state; checkRslt and addRsltAddInfo may switch it, and each later
        // branch is chosen by isOK or notOK on this one object.
        Rslt res = new Rslt( true);
        QNDBacc2 dBAcc = new QNDBacc2();

        SrvltReqTools sTools = new SrvltReqTools( this, req);
        // checkRslt takes over the helper's own result, so a failed setup skips processing and
        // falls into the error branch below.
        if( !res.checkRslt( sTools)) 
          res.addRsltAddInfo( "Init of SrvltReqTools failed.");

        if( res.isOK()) 
          { // Process
            notHandled = false;
            msg1="Message received loud and clear.";

            RsltString val;
            val = sTools.getVal( "QNA");
            msg1 += "</p><p>YourRequest: '" + escHtml( val.getString()) + "'"; 

            if( sTools.checkVal( "QNA", "Test") && res.notOK()) 
              res.addRsltAddInfo( "'Add User': Retrieving a parameter failed.");

            if( notHandled) 
              msg1 = "Wrong QNA.";

          }

        if( res.isOK()) 
          { // Output
            out.println( "<p>" + msg1 + "</p>");

          }
        else 
          { // Handle processing error
            // The mail tool is built on the accessor's database handle and sends the same text as
            // both message bodies, with sender details from the QNLabels bundle.
            UserMailTool mt = new UserMailTool( dBAcc.m_DB);
            String mMsg = "An error occured: " + res.getRsltFinalMsg();
            String subj = "QANav error at " + req.getRequestURL();
            String sender = resBndl.getString( "valSenderMail");
            String senderClear = resBndl.getString( "valSenderClear");
            mt.mailToAdm( subj, mMsg, mMsg, sender, senderClear);

            String errMsg1 = "Transaction is in error.";
            String errMsg2 = SFormatter.format( "Error reason: {0}", res.getRsltFinalMsg());
            String errMsg3 = "The administrator was notified.";

            // Records the request and the failed result through the shared helper before the error
            // text is written.
            SrvltReqTools.logErr( this, req, res);

            out.println( "<p>" + errMsg1 + "</p>");
            out.println( "<p>" + errMsg2 + "</p>");
            out.println( "<p>" + errMsg3 + "</p>");

          }

        // Closed only after the output or the error report has been written.
        dBAcc.close();

      }

    /**
     * Replaces the five HTML-significant characters with entities and copies every other
     * character, so "a<b&'c" becomes "a&lt;b&amp;&#39;c". Null yields the text null rather than
     * throwing. The builder starts at the input length and grows as entities lengthen the text.
     */
    private static String escHtml( String s)
      {
        if( s == null) return "null";
        StringBuilder sb = new StringBuilder( s.length());
        for( int i = 0; i < s.length(); i++)
          {
            char c = s.charAt( i);
            switch( c)
              {
                case '<': sb.append( "&lt;"); break;
                case '>': sb.append( "&gt;"); break;
                case '&': sb.append( "&amp;"); break;
                case '"': sb.append( "&quot;"); break;
                case '\'': sb.append( "&#39;"); break;
                default: sb.append( c);
              }
          }
        return sb.toString();
      }


  }

/*
 * Renders a stored XML document as HTML, for a document id given in the UID parameter. The QNA
 * parameter selects the viewer; the generic ViewDoc value is first resolved to a specific viewer
 * from the document's root node name. The chosen viewer fixes an XSL stylesheet base name and a
 * message key. The stylesheet is located under the web application's xsl folder by request
 * language, a notifying script node is injected, and the document is transformed into the
 * response. Failures are mailed, logged and shown via an error page, and the database accessor is
 * closed in all cases.
 */
import JalsaTix.UserMailTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNDoc;
import com.valtevex.QNservices.QNRscBundle;
import com.valtevex.QNservices.QNxDBbridge;
import com.valtevex.QNservices.SrvltReqTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Document view by connector
*/
public class VQANavDoc extends HttpServlet
  {
    static final long serialVersionUID = 61940001L;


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

    public void handleReq( HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException
      {
        boolean notHandled = true;
        String XslName = "";
        String MsgAllOK = "";
        String QNA = "";
        
        resp.setContentType( "text/html");
        PrintWriter out = resp.getWriter();

        Locale loc = req.getLocale();
        QNRscBundle resBndl = new QNRscBundle( "QNLabels", req.getLocale());
        // One result object carries the state through the whole request: each check may turn it to
        // error, and later steps run only while isOK holds.
        Rslt res = new Rslt( true);
        QNDBacc2 dBAcc = new QNDBacc2();
        try
          {
            QNxDBbridge xDBB = new QNxDBbridge( dBAcc.m_DB);
            SrvltReqTools sTools = new SrvltReqTools( this, req);

            // get request parameters
            QNA = sTools.getStrVal( "QNA");
            RsltString rUID = sTools.getVal( "UID");
            QNDoc qnDoc = new QNDoc( dBAcc.m_DB, rUID.getString());
            // with the general QNA ViewDoc, change QNA to the specific document viewer
            if( 0 == QNA.compareTo( "ViewDoc"))
              { // get xml name and set specific document viewer
                // The UID is checked only on this path. If the check fails, res is in error, no
                // stylesheet is prepared and control ends in the error report.
                if( res.checkRslt( rUID))
                  {
                    RsltString rName = xDBB.m_xDB.getNodeName( rUID.getString());
                    if( res.checkRslt( rName))
                      {
                        String name = rName.getString();
                        // Maps the root node name to a viewer, for example "ChgReq" becomes
                        // "ViewCR". An unlisted name leaves QNA as ViewDoc, which no branch below
                        // matches, so the request ends in the wrong-application error.
                        if( 0 == name.compareTo( "Cmpgn")) QNA = "ViewCmpgn"; else
                          if( 0 == name.compareTo( "ChgReq")) QNA = "ViewCR"; else
                            if( 0 == name.compareTo( "Fix")) QNA = "ViewFix"; else
                              if( 0 == name.compareTo( "IssReport")) QNA = "ViewIss"; else
                                if( 0 == name.compareTo( "ProbReport")) QNA = "ViewTR"; else
                                  if( 0 == name.compareTo( "ShpDoc")) QNA = "ViewShpDoc"; else
                                    if( 0 == name.compareTo( "TestCase")) QNA = "ViewTC"; else
                                      if( 0 == name.compareTo( "TCExec")) QNA = "ViewTCEx"; else
                                        if( 0 == name.compareTo( "TCSet")) QNA = "ViewTCS";
                      }
                  }
              }

            // Each branch below clears notHandled so that at most one matches. Each pairs a
            // stylesheet base name with the key passed to the page's notify script.
            if( notHandled && 0 == QNA.compareTo( "ViewCmpgn"))
              { 
                notHandled = false;
                XslName = "QN.CmpgnDocV01"; MsgAllOK = "VCmpgnOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewCR"))
              { 
                // Only the change-request viewer calls updateTRRef on the document before
                // rendering.
                qnDoc.updateTRRef();
                notHandled = false;
                XslName = "QN.CRRepV01"; MsgAllOK = "VCROK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewFix"))
              { 
                notHandled = false;
                XslName = "QN.FixDocV01"; MsgAllOK = "VFixOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewIss"))
              { 
                notHandled = false;
                XslName = "QN.IssRepV01"; MsgAllOK = "VIssOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewTR"))
              { 
                notHandled = false;
                XslName = "QN.TechRepV01"; MsgAllOK = "VProbRepOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewShpDoc"))
              { 
                notHandled = false;
                XslName = "QN.ShpDocV01"; MsgAllOK = "VShpDocOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewTC"))
              { 
                notHandled = false;
                XslName = "QN.TestCaseV01"; MsgAllOK = "VTestCaseOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewTCEx"))
              { 
                notHandled = false;
                XslName = "QN.TCExecV01"; MsgAllOK = "VTCExecOK";
              }

            if( notHandled && 0 == QNA.compareTo( "ViewTCS"))
              { 
                notHandled = false;
                XslName = "QN.TCSetV01"; MsgAllOK = "VTCSOK";
              }

            // Reached with notHandled still true when no branch matched. The error is set only if
            // nothing failed earlier, so an earlier failure message is kept.
            if( notHandled && res.isOK()) 
              { // processing error
                res.setInError( resBndl.getString( "errWrongQNAppl"));
              }
            else if( res.isOK()) 
              { // QNA processing
                // create file name
                String lang = loc.getLanguage();
                // The real path may use either separator, so the separator that occurs last in it
                // is appended.
                String pth = req.getSession().getServletContext().getRealPath( "./xsl");
                int p1 = pth.lastIndexOf( "\\"); int p2 = pth.lastIndexOf( "/");
                // For "C:\web\xsl", p1 is 6 and p2 is -1, so a backslash is appended; with no
                // separator at all both are -1 and a slash is used.
                if( p1 > p2) pth += "\\"; else pth += "/";
                String XSLTname = pth + XslName + ".xsl";

                // German and English requests get a language-suffixed stylesheet such as
                // "QN.CRRepV01_de.xsl"; any other language uses the unsuffixed file.
                if( lang.equals( "de")) 
                  XSLTname = pth + XslName + "_de" + ".xsl";
                if( lang.equals( "en")) 
                  XSLTname = pth + XslName + "_en" + ".xsl";

                if( res.checkRslt( qnDoc))
                  {
                    String nodeName = "Script";
                    // The injected script calls parent.notify with the OK key; while
                    // parent.m_ImHere is undefined, it retries every 500 milliseconds.
                    String val
                      = "function notify( ev ) {"
                      + "if( parent.m_ImHere == undefined ) { window.setTimeout( \"notify('\" + ev + \"')\", 500 );} else { parent.notify( ev );"
                      + "\t}} notify( \"" + MsgAllOK + "\" );"
                      ;

                    // res is replaced by the injection result, so a failed injection stops the
                    // rendering on the next line.
                    res = qnDoc.injectNode( nodeName, val);
                  }
                // viewXDoc transforms the document with the chosen stylesheet and writes the
                // result to the response.
                if( res.isOK()) res = qnDoc.viewXDoc( XSLTname, resp);
              } // QNApplication processing

            if( res.notOK()) 
              {
                UserMailTool mt = new UserMailTool( dBAcc.m_DB);
                String mMsg = "An error occured: " + res.getRsltFinalMsg();
                String subj = "QANav error at " + req.getRequestURL();
                String sender = resBndl.getString( "valSenderMail");
                String senderClear = resBndl.getString( "valSenderClear");
                mt.mailToAdm( subj, mMsg, mMsg, sender, senderClear);

                String errMsg1 = resBndl.getString( "errTransxFailed");
                String errMsg2;
                // A NOT_FOUND status gets the fixed document-not-found text; any other failure
                // shows its reason formatted into the errReason pattern.
                if( res.getRsltStatVal() == RsltStatVal.NOT_FOUND) 
                  errMsg2 = resBndl.getString( "errDocNotFound");
                else 
                  errMsg2 = SFormatter.format( resBndl.getString( "errReason"), res.getRsltFinalMsg());
                String errMsg3 = resBndl.getString( "errAdminNotified");

                SrvltReqTools.logErr( this, req, res);

                ServletContext sc = this.getServletContext();
                // The messages are URL-encoded into query parameters of the error JSP, and the
                // forward passes the original request and response on.
                String url = "/ErrMsg.jsp?";
                url += "Msg1=" + SrvltReqTools.encodeReqStr( errMsg1);
                url += "&Msg2=" + SrvltReqTools.encodeReqStr( errMsg2);
                url += "&Msg3=" + SrvltReqTools.encodeReqStr( errMsg3);
                RequestDispatcher rd = sc.getRequestDispatcher( url);
                if( rd != null) 
                  {
                    rd.forward( req, resp);
                  }
                else
                  {
                    // Without a dispatcher for the error page, the three messages are written
                    // directly as paragraphs.
                    out.println( "<p>" + errMsg1 + "</p>");
                    out.println( "<p>" + errMsg2 + "</p>");
                    out.println( "<p>" + errMsg3 + "</p>");
                  }
              }
          }
        finally
          {
            // Runs after success, error or exception, so the database accessor is closed once per
            // request.
            dBAcc.close();
          }
      }

  }

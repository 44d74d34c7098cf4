/*
 * Performs one document operation per HTTP request, chosen by the request parameter "QNA", and
 * writes an HTML fragment that reports success or failure. GET and POST both reach handleReq. It
 * opens a QNDBacc2 connection, wraps the request in SrvltReqTools, builds a QNDocMan for the
 * "DocType" parameter, and then calls at most one private handler. The handlers share these
 * objects through instance fields, read their own parameters, work through QNDocMan or the report
 * builders, and return a RsltString whose string becomes the success message. handleReq is
 * synchronized because those fields are replaced on every request, and the connection is closed in
 * a finally block however the handler ends.
 */
import AlriNor.CRRepBld;
import AlriNor.ShpDocBld;
import AlriNor.TRRepBld;

import JalsaTix.QNDocMan;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNRscBundle;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLBasics.RsltXMLNode;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class for UpdQNDoc.
 */
public class UpdQNDoc extends HttpServlet
{
  static final long serialVersionUID = 61940007L;

  /**
   * Per-request state that handleReq sets before any handler runs. The handlers read these fields
   * instead of taking them as arguments, so they are meaningful only inside a handleReq call,
   * which synchronization keeps to one request at a time.
   */
  private QNDBacc2 m_dBAcc;
  private QNDocMan m_qnDm;
  private SrvltReqTools m_sTools;
  private QNRscBundle m_resBndl;

  /**
   * @see HttpServlet#HttpServlet()
   */
  public UpdQNDoc()
  {
    super(); 
  }


  /**
   * Dispatch request to the servlet's handlers.
   *
   * @see HttpServlet#service(HttpServletRequest, HttpServletResponse)
   */
  @Override
  protected void service (HttpServletRequest  request, HttpServletResponse response) throws ServletException , IOException
  {
    // Delegating to HttpServlet routes GET to doGet and POST to doPost, and both end in handleReq.
    super.service( request, response );
  }
  
  
   // Called from a client with Request type GET  
  public void  doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    handleReq( request, response );
  }

  // Called from a client with Request type POST  
  public void  doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
      handleReq( request, response );
  }


  /**
   * Handle request: perform the operation given by parameter "QNA" and write the result.
   */
  public synchronized void handleReq( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    // local data
    boolean notHandled = true;
    // Replaced by whichever handler runs; its string is printed only when res is still OK at the
    // end.
    RsltString rStr = new RsltString();
    response.setContentType("text/html" );
    PrintWriter out = response.getWriter();
    // Every user-visible label and message below comes from the "QNLabels" bundle for the
    // request's locale, which the servlet API derives from the client's Accept-Language header.
    m_resBndl = new QNRscBundle( "QNLabels" , request.getLocale());

    // DB
    Rslt res = new Rslt(true);
    // Created before the try, so the finally block can always close it, even when a later step
    // throws.
    m_dBAcc = new QNDBacc2();
    try
    {
      // Folds the connection's state into res; the returned flag is not tested here.
      res.checkRslt( m_dBAcc );

      m_sTools = new SrvltReqTools( this, request );

      // UID names the target document for the single-document handlers. The list handlers ignore
      // it and read the Line0..LineN parameters instead.
      String UID = m_sTools.getStrVal( "UID" );
      String QNA = m_sTools.getStrVal("QNA");

      // Handlers are dispatched only when checkRslt accepts the parameter reader; otherwise no
      // operation runs and the output depends on the state res already holds.
      if( res.checkRslt( m_sTools ) )
      {
        String dType = m_sTools.getStrVal( "DocType" );
        // Built on the connection opened above, so it is usable only until the finally block
        // closes that connection.
        m_qnDm = new QNDocMan( m_dBAcc.m_DB, dType );

        // Each branch clears notHandled, stores the handler's RsltString in rStr and merges its
        // state into res, so a handler failure leads to the error output. QNA can equal at most
        // one literal, so at most one handler runs, including the first two branches, which do not
        // test notHandled.
        if( QNA.compareTo( "AddCmnct" ) == 0 )
        {
          notHandled = false;
          rStr = AddCmnct( UID );
          res.checkRslt( rStr );
        }
      
        if( QNA.compareTo( "AddPR2CR" ) == 0 )
        {
          notHandled = false;
          rStr = AddPR2CR( UID );
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "App2ShpLst" ) == 0) )
        {
          notHandled = false;
          rStr = App2ShpLst();
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "AppFile" ) == 0) )
        {
          notHandled = false;
          // AppFile also gets the raw request, because it needs the remote user and the character
          // encoding.
          rStr = AppFile( UID, request );
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "Assign" ) == 0) )
        {
          notHandled = false;
          rStr = Assign( UID );
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "AssignLst" ) == 0) )
        {
          notHandled = false;
          rStr = AssignLst();
          res.checkRslt( rStr );
        }

        if( notHandled && (QNA.compareTo( "Close" ) == 0) )
        {
          notHandled = false;
          rStr = Close( UID );
          res.checkRslt( rStr );
        }

        if( notHandled && (QNA.compareTo( "Delete" ) == 0) )
        {
          notHandled = false;
          rStr = Delete( UID );
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "DelPRLst" ) == 0) )
        {
          notHandled = false;
          rStr = DelPRLst();
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "NewShipDoc" ) == 0) )
        {
          notHandled = false;
          rStr = NewShipDoc();
          res.checkRslt( rStr );
        }
      
        if( notHandled && (QNA.compareTo( "SelShpTSys" ) == 0) )
        {
          notHandled = false;
          rStr = SelShpTSys( UID );
          res.checkRslt( rStr );
        }      
      
        if( notHandled && (QNA.compareTo( "SetCR" ) == 0) )
        {
          notHandled = false;
          rStr = SetCR( UID );
          res.checkRslt( rStr );
        }      
      
        if( notHandled && (QNA.compareTo( "SetEst" ) == 0) )
        {
          notHandled = false;
          rStr = SetEst( UID );
          res.checkRslt( rStr );
        }      
      
        if( notHandled && (QNA.compareTo( "SetExtTxt" ) == 0) )
        {
          notHandled = false;
          rStr = SetExtTxt( UID );
          res.checkRslt( rStr );
        }      
      
        if( notHandled && (QNA.compareTo( "SetFix" ) == 0) )
        {
          notHandled = false;
          rStr = SetFix( UID );
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetFixTst" ) == 0) )
        {
          notHandled = false;
          rStr = SetFixTst( UID );
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetPrio" ) == 0) )
        {
          notHandled = false;
          rStr = SetPrio( UID );
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetRStat" ) == 0) )
        {
          notHandled = false;
          rStr = SetRStat( UID );
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetRStatWChk" ) == 0) )
        {
          notHandled = false;
          rStr = SetRStatWChk( UID );
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetShip" ) == 0) )
        {
          notHandled = false;
          rStr = SetShip( UID );
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetShipLst" ) == 0) )
        {
          notHandled = false;
          rStr = SetShipLst();
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SubPRLst" ) == 0) )
        {
          notHandled = false;
          rStr = SubPRLst();
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "SetTRStatLst" ) == 0) )
        {
          notHandled = false;
          rStr = SetTRStatLst();
          res.checkRslt( rStr );
        }           
      
        if( notHandled && (QNA.compareTo( "UpdFix" ) == 0) )
        {
          notHandled = false;
          rStr = UpdFix( UID );
          res.checkRslt( rStr );
        }           
      
        // Reached only when QNA matched none of the literals, for example a misspelled operation
        // name. res is then put in error with the localized "errWrongQNAppl" text.
        if( notHandled )
        {
          res.setInError( m_resBndl.getString( "errWrongQNAppl" ));
        }
      }

      // output of result
      if( res.isOK() )
      {
        // The calling page reads the outcome from the RsltMsg and RsltOK ids and from the script.
        // The script calls notify("MissionOK") on the parent window, so that window must define
        // notify, as when this response loads into a frame.
        out.println( "<p id=\"RsltMsg\">" + rStr.getString() + "</p>"
                   + "<p id=\"RsltOK\">"  + "</p>" );
        out.println( "<script type=\"text/javascript\">parent.notify( \"MissionOK\" );</script>" );
      }    
      else
      {
        // The failure report has three parts: a fixed headline, the final and initial reasons
        // taken from res and formatted into their templates, and an administrator note. logErr
        // records the whole result on the server side.
        String errMsg1 = m_resBndl.getString( "errTransxFailed" );
        String errMsg2 = SFormatter.format( m_resBndl.getString("errReason"), res.getRsltFinalMsg()); 
        errMsg2 += " " + SFormatter.format( m_resBndl.getString("errInitReason"), res.getRsltInitialMsg());
      
        String errMsg3 = m_resBndl.getString( "errAdminNotified" );
        SrvltReqTools.logErr( this, request, res );
      
        // build error messages URL
        String url = "/ErrMsg.jsp?";
        url += "Msg1=" + SrvltReqTools.encodeReqStr( errMsg1 );
        url += "&Msg2=" + SrvltReqTools.encodeReqStr( errMsg2 );
        url += "&Msg3=" + SrvltReqTools.encodeReqStr( errMsg3 );
      
        // Mirrors the success output: RsltFailed takes the place of RsltOK, and no notify script
        // is written.
        out.println( "<p id=\"RsltFailed\">"+ errMsg1 + "</p>" );
        out.println( "<p id=\"RsltMsg\">"   + errMsg2 + "</p>" );
        out.println( "<p>" + errMsg3 + "</p>" );
      }
    }
    finally
    {
      // close DB
      m_dBAcc.close();
    }
  }

 
  /**
   * Add comment to document.
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the wanted String object. 
   */
  private RsltString AddCmnct( String UID )
  {
    // Stores a comment as a log entry on document UID, applies the "Stat" status through
    // hndlDocStat, and mails the owner. Each step runs only if the previous one succeeded. Title,
    // text and the external ID and time are HTML-encoded before storage so that markup is kept as
    // text; the author is passed unchanged.
    RsltString rStr = new RsltString( true );
    String author  = m_sTools.checkParam( "Author" );
    String title   = m_sTools.checkParam( "CmnctTitle" );
    String txt     = m_sTools.checkParam( "TxtCmnct" );
    String extID   = m_sTools.getStrVal( "ExtID" );
    String extDT   = m_sTools.getStrVal( "ExtDT" );
    String stat    = m_sTools.getStrVal( "Stat" );
    String msg     = m_resBndl.getString( "msgCmmntAdd" ); 

    title        = SFormatter.encodeHTML( title );
    txt          = SFormatter.encodeHTML( txt );
    extID        = SFormatter.encodeHTML( extID );
    extDT        = SFormatter.encodeHTML( extDT );

    Rslt res = m_qnDm.addLogX( UID, author, title, txt, extID, extDT );

    if( rStr.checkRslt( res ))
    {
      // The same view URL goes to the status handling and into the owner's mail, so the mail links
      // to this document's view.
      String theUrl = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );
      RsltString rVal = m_qnDm.hndlDocStat( UID, m_resBndl, stat, theUrl, author );

      if( rStr.checkRslt( rVal ))
      {
        // Closing and reopening a paragraph places the status message in its own paragraph inside
        // the RsltMsg wrapper that handleReq prints.
        msg += "</p><p>" + rVal.getString();

        // handle user/assignee notification by eMail
        rVal = m_qnDm.getDocNum( UID );
        // The document number is used only in the mail subject; the result of getDocNum is not
        // checked.
        String docNum = rVal.getString();

        String subj = SFormatter.format( m_resBndl.getString( "msgCommAdTo") , docNum );

        rVal = notifyUser( UID, author, subj, theUrl );
        // The success message is set only after notification succeeds. A mail failure makes the
        // whole call report failure, although the comment and the status change were already
        // stored.
        if( rStr.checkRslt( rVal ))
          rStr.setString( msg );
      }
    }

    if( rStr.notOK() )
      rStr.addRsltAddInfo( "'AddCmnct' failed." );

    return rStr;
  }


  /**
   * Add PR to CR.
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the wanted String object. 
   */
  private RsltString AddPR2CR( String UID )
  {
    // Records a reference from document UID to a problem report, given by the PRUID, PRTicket,
    // PRTitle and PRStat parameters, through a CRRepBld in "Upload" mode. No log entry, status
    // change or mail follows.
    RsltString rStr = new RsltString( true );
    CRRepBld rb = new CRRepBld( m_dBAcc.m_DB, m_sTools, "Upload" );

    String prUID     = m_sTools.getStrVal( "PRUID" );
    String ticket    = m_sTools.getStrVal( "PRTicket" );
    String title     = m_sTools.getStrVal( "PRTitle" );
    String stat      = m_sTools.getStrVal( "PRStat" );
    
    Rslt res = rb.addPR( UID, prUID,ticket, title, stat );

    if( rStr.checkRslt( res ))
      rStr.setString( m_resBndl.getString( "msgPRadded2CR" ));

    return rStr;
  }  


  /**
   * Attach checked list of problem reports to ship document.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                       the wanted String object.
   */
  private RsltString App2ShpLst()
  {
    // For each listed report whose status is CurrStat, this sets the ship data and the new status,
    // runs hndlDocStat, and appends a ShpPRRef solution node to the solution list of an existing
    // ship document. Processing stops at the first failing line, and the message counts the lines
    // that completed.
    RsltString rStr = new RsltString( true );
    String stat       = m_sTools.checkParam( "Stat" );
    String author     = m_sTools.checkParam( "Author" );
    String cStat      = m_sTools.checkParam( "CurrStat" );
    String msg1       = "";
    
    // The target ship document comes from "Val1", not from the UID that handleReq passes to the
    // single-document handlers.
    String UID    = m_sTools.checkParam( "Val1" );
    
    int k  = 0;
    
    RsltString  rVal = m_sTools.getVal( "Lines" );

    if( rStr.checkRslt( rVal ))
    {
      String val = rVal.getString();
      // "Lines" gives the number of posted rows; for Lines = 3 the loop reads Line0, Line1 and
      // Line2. A non-numeric value makes parseInt throw NumberFormatException, which leaves
      // handleReq after the finally block closes the connection.
      int x = Integer.parseInt( val );

      // Initialize Report
      ShpDocBld sdb = m_qnDm.getNewShipDoc( m_sTools, "Upload" );            

      // Release and ship date are read once from the ship document's attributes and copied onto
      // every processed report; the getAttrVal results are not checked.
      String shpRel   = m_qnDm.m_xDB.getAttrVal( UID, "ShipRel" ).getString();
      String shpDate  = m_qnDm.m_xDB.getAttrVal( UID, "DateTimeShip" ).getString();

      // Process list lines
      RsltString shpDocUID = m_qnDm.m_xDB.getFirstUIDByParent( "ShpLst", UID );
      if( rStr.checkRslt( shpDocUID ))
      {
        for( int i = 0; i < x; i++ )
        {
          String pName = "Line"+i;
          rVal = m_sTools.getVal( pName );
          String aUID = rVal.getString();

          // Empty LineN values are skipped and not counted.
          if( aUID.length() > 0 )
          {
            String msg  = SFormatter.format(m_resBndl.getString( "msgFixIsSetTo" ), 
                                                m_resBndl.getString( "valStat_"+stat)); 

            // Reports whose status is not CurrStat are skipped silently and not counted in k.
            if( m_qnDm.docIsInStat( aUID, cStat ) )
            {
              rVal = m_qnDm.setFixShp( aUID, cStat, stat, shpRel, shpDate, msg );
              rVal = m_qnDm.setFixShp( aUID, "rs", stat, shpRel, shpDate, msg );
              // The second call, made with the current status "rs", is the one whose result is
              // appended to msg1 and then checked.
              msg1 += rVal.getString();

              if( rStr.checkRslt( rVal ))
              {
                rVal = m_qnDm.hndlDocStat( aUID, m_resBndl, stat, "", author );
                if (rStr.checkRslt(rVal))
                  msg1 += rVal.getString() + "<br>";
              }

              // A solution is appended only if this line's status steps succeeded. bldSol fills
              // sprNode from the report, and add2SolDoc stores it at once, so lines already
              // processed stay saved even if a later line fails.
              if( rStr.isOK() )
              {
                // append solution
                RsltXMLNode sprNode = new RsltXMLNode( "ShpPRRef" );
                Rslt res = sdb.bldSol( sprNode, aUID, stat );
                rStr.checkRslt( res );

                // save document
                RsltString solUID = m_qnDm.add2SolDoc( shpDocUID.getString(), sprNode );
                rStr.checkRslt( solUID );
              }    

              // Setting i to x ends the loop after the first failed line. k counts only the lines
              // that completed every step.
              if( rStr.notOK() )
                i = x;
              else
                k++;
            }
          }
        }
      }
    }
    
    if( rStr.isOK() )
    {
      // The success message is the per-line texts followed by res's final message and the count;
      // for example, with four completed lines "msgNDocProc" is formatted with "4".
      msg1 += rStr.getRsltFinalMsg();
      msg1 += SFormatter.format( m_resBndl.getString( "msgNDocProc"), String.valueOf( k ));
      rStr.setString( msg1 );
    }      
    else
      rStr.addRsltAddInfo( "'App2ShpLst' failed." );

    return rStr;
  }  


  /**
   * Append file to the document.
   * @param UID    String -- Document UID.
   * @param request HttpServletRequest -- Current request. 
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the wanted String object. 
   */
  private RsltString AppFile( String UID, HttpServletRequest request )
  {
    // Stores an uploaded file on document UID through TRRepBld.addAppFile, passing the literal
    // "FileDesc", the authenticated remote user, the request's character encoding and the current
    // ISO timestamp with seconds. On success it logs the upload and mails the owner.
    String msg  = "";
    TRRepBld prb = new TRRepBld( m_dBAcc.m_DB, m_sTools, "Upload" );    
    String dateTime = BTools.getNowISODateTimeSec();    
    String rUser    = request.getRemoteUser();
    String reqEnc   = request.getCharacterEncoding();
    String extID    = m_sTools.getStrVal( "ExtID" );
    String extDT    = m_sTools.getStrVal( "ExtDT" );

    extID        = SFormatter.encodeHTML( extID );
    extDT        = SFormatter.encodeHTML( extDT );

    // On success the string in res names the stored file. It is HTML-encoded into the log text
    // before the success message replaces it.
    RsltString res = prb.addAppFile( UID, rUser, "FileDesc", reqEnc, dateTime, extID, extDT );

    if( res.isOK() )
    {
      String author  = m_sTools.checkParam( "Author" );
      author  = SFormatter.encodeHTML( author );

      String title = m_resBndl.getString( "lblFileAppd" );

      String theUrl = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );

      String txt = SFormatter.format( m_resBndl.getString("msgFileXAppd"), SFormatter.encodeHTML( res.getString() ));
      
      msg = m_resBndl.getString( "msgFileSuccAppd" ); 

      // add LOG
      m_qnDm.addLogX( UID, author, title, txt, "", "" );

      // handle user/assignee notification by eMail
      RsltString rVal = m_qnDm.getDocNum( UID );
      String docNum = rVal.getString();

      String subj = SFormatter.format( m_resBndl.getString( "lblFileAdToRep") , docNum );

      rVal = notifyUser( UID, author, subj, theUrl );
      // Merges the mail result into res; the file is already stored when this runs.
      if( res.checkRslt( rVal ))
        res.setString( msg );
    }
    
    return res;
  }

  
  /**
   * Assign document to given user.
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the wanted String object. 
   */
  private RsltString Assign( String UID )
  {
    // Assigns document UID to "Assignee" on behalf of "User", then applies the "Stat" status
    // through hndlDocStat only if the assignment succeeded.
    RsltString res = new RsltString( true );
    boolean withMail = true;
    String ass     = m_sTools.checkParam( "Assignee" );
    RsltString rStat   = m_sTools.getVal( "Stat" );
    String user    = m_sTools.checkParam( "User" );

    // Mail is suppressed when users assign a document to themselves, because assignee and user are
    // then the same string.
    if( ass.compareTo( user ) == 0 )
      withMail = false;

    String theUrl  = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );

    String msg = SFormatter.format( m_resBndl.getString( "msgInstAsgnToBy" ),
                                    ass, user );

    RsltString rVal = m_qnDm.assignTo( m_resBndl, theUrl, UID, ass, msg,
                                       withMail, true );

    if( res.checkRslt( rVal ))
    {
      // Stat is read with getVal rather than checkParam, and its string is passed on unchanged.
      rVal = m_qnDm.hndlDocStat( UID, m_resBndl, rStat.getString(), theUrl, user );
      res.checkRslt( rVal );
    }
    if( res.isOK() )
      res.setString( SFormatter.format( m_resBndl.getString( "msgRepAssgnTo" ),ass ));
      
    return res;
  }


  /**
   * Assign list of documents to given user.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the wanted String object. 
   */
  private RsltString AssignLst()
  {
    // Does the same as Assign for each non-empty LineN document, with the assignee taken from
    // "Val1" and the acting user from "Author".
    RsltString res = new RsltString( true );
    boolean withMail = true;

    String ass     = m_sTools.checkParam( "Val1" );
    RsltString rStat   = m_sTools.getVal( "Stat" );
    String user    = m_sTools.checkParam( "Author" );

    if( ass.compareTo( user ) == 0 )
      withMail = false;

    // A failing line does not stop the loop: assignTo is still called for every later non-empty
    // line.
    RsltString rVal = m_sTools.getVal( "Lines" );

    if( res.checkRslt( rVal ))
    {
      String val = rVal.getString();
      int k  = 0;
      int x = Integer.parseInt( val );

      for( int i = 0; i < x; i++ )
      {
        String pName = "Line"+i;
        rVal = m_sTools.getVal( pName );
        String aUID = rVal.getString();

        if( aUID.length() > 0 )
        {
          // k counts every non-empty line, including lines whose assignment failed. For example,
          // Lines = 3 with Line1 empty gives k = 2.
          k++;
          String theUrl  = m_sTools.getUrl4DocView( aUID, m_qnDm.getViewTag() );

          String msg = SFormatter.format( m_resBndl.getString( "msgInstAsgnToBy" ),
                                          ass, user );

          rVal = m_qnDm.assignTo( m_resBndl, theUrl, aUID, ass, msg, withMail, true );

          if( res.checkRslt( rVal ))
            res.checkRslt( m_qnDm.hndlDocStat( aUID, m_resBndl, rStat.getString(), theUrl, user ));
        }
      }

      // The count is appended in parentheses, for example " (2)", and the message is set even when
      // res has failed.
      String msg = SFormatter.format( m_resBndl.getString( "msgRepAssgnTo" ),ass );
      msg += " (" + k + ")";
      res.setString( msg );
    }

    if( res.notOK() )
      res.addRsltAddInfo( "'AssignLst' failed." );

    return res;
  }


  /**
   * Close report.
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the wanted String object. 
   */
  private RsltString Close( String UID )
  {
    // Closes document UID by applying the fixed status "cl" through hndlDocStat as the "User"
    // parameter.
    RsltString rStr = new RsltString( true );

    String msg  = m_resBndl.getString( "msgRepClosed" );
    String user = m_sTools.checkParam( "User" );

    // Tests m_qnDm's own state first, so an error already recorded on it prevents the close.
    if( rStr.checkRslt( m_qnDm ))
    {
      String theUrl = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );

      // close report
      RsltString rVal = m_qnDm.hndlDocStat( UID, m_resBndl, "cl", theUrl, user );

      if( rStr.checkRslt( rVal ))
      {
        msg += "</p><p>" + rVal.getString() + "<p>";
        rStr.setString( msg );
      }
    }

    return rStr;
  }


  /**
   * Delete document from QNDB.
   * @param UID String -- UID of document to be deleted.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the confirmation message. 
   */
  private RsltString Delete( String UID )
  {
    // Removes document UID through QNDocMan.delete once m_qnDm's state is OK. No log entry or mail
    // is produced.
    RsltString rStr = new RsltString( true );

    if( rStr.checkRslt( m_qnDm ))
    {
      Rslt res = m_qnDm.delete( UID );
      if( rStr.checkRslt( res ))
        rStr.setString( m_resBndl.getString( "msgDocDelted" ) );
    }

    return rStr;
  }
  

  /**
   * Delete checked list of problem reports. Delete only if current document
   * status equals specified status.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                       the confirmation message. 
   */
  private RsltString DelPRLst()
  {
    // Deletes each non-empty LineN document whose current status is CurrStat. The loop continues
    // after failures, and the count covers every matching document, whether or not its deletion
    // succeeded.
    RsltString rStr = new RsltString( true );
    String cStat   = m_sTools.checkParam( "CurrStat" );
    RsltString rVal = m_sTools.getVal( "Lines" );

    if( rStr.checkRslt( rVal ))
    {
      String val = rVal.getString();
      int k = 0;
      int x = Integer.parseInt( val );

      for( int i = 0; i < x; i++ )
      {
        String pName = "Line"+i;
        rVal = m_sTools.getVal( pName );
        String aUID = rVal.getString();

        if( (aUID.length() > 0)  && m_qnDm.docIsInStat( aUID, cStat ) )
        {
          k++;
          // rVal is the LineN read just above; its string is known to be non-empty at this point.
          if( rStr.checkRslt( rVal ))
            rStr.checkRslt( m_qnDm.delete( aUID ));
        }
      }
      rStr.setString( SFormatter.format( m_resBndl.getString( "msgNDocProc"), String.valueOf( k )));
    }

    return rStr;
  }


  /**
   * Create new shipping document in DB.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                       the confirmation message. 
   */
  private RsltString NewShipDoc()
  {
    // Creates and saves a new ship document from Val1 (release), Val2 (date), Val3 (application)
    // and Val4 (comment). Val4 is read with getVal, unlike the checkParam reads above it.
    RsltString res = new RsltString( true );
    String msg = "";

    String author  = m_sTools.checkParam( "Author" );
    
    String shpRel  = m_sTools.checkParam( "Val1" );
    String shpDate = m_sTools.checkParam( "Val2" );
    String appl    = m_sTools.checkParam( "Val3" );
    String cmnt    = m_sTools.getVal( "Val4" ).getString();
            
    // Initialize Report
    ShpDocBld sdb = m_qnDm.createShipDoc( m_sTools, "Upload", author, appl, shpRel, shpDate, cmnt );
  
    RsltString rUid = sdb.save();
    res.checkRslt( rUid );
    // The returned string is set in both cases: the final error message on failure, the localized
    // "msgNewDoc" on success.
    if( res.notOK() )
      msg = res.getRsltFinalMsg();
    else
      msg = m_resBndl.getString( "msgNewDoc" );
    
    if( res.notOK() )
      res.addRsltAddInfo( "'NewShipDoc()' failed." );
    
    res.setString( msg );
    return res;
  }


  /**
   * Notify document owner by email.
   * @param UID    String -- document's UID.
   * @param author String -- Author.
   * @param subj   String -- Message subject.
   * @param URL    String -- URL to QNDB object.
   * @return RsltString
   */
  private RsltString notifyUser( String UID, String author, String subj, String URL )
  {
    // Mails the owner of document UID unless no owner is found or the author is the owner. In
    // those cases it returns an OK result without sending anything.
    RsltString rStr = new RsltString( true );

    RsltString rVal = m_qnDm.getOwner( UID );
    String owner = rVal.getString();

    // Owner length is tested first, so an empty owner skips the checkRslt call on the lookup
    // result.
    if( (owner.length() > 0) && rStr.checkRslt( rVal ) )
    {
      if( author.compareTo( owner ) != 0 )
      {
        // send email to owner
        rVal = m_qnDm.getTitle( UID );
        String title = rVal.getString() ;

        String prl  = m_resBndl.getString( "msgPlsRefLnk"  );
        String hMsg = "<p>" + subj + "</p>";
        hMsg       += "<p>" + prl + "</p>";
        hMsg       += "<p><a href=\"" + URL + "\">" + title + "</a></p>"; 

        // For subject S, link text L, URL u and title t, the plain body is "S\nL\nu (t)". The HTML
        // body carries the same parts, with the title as the anchor text.
        String pMsg = subj;
        pMsg       += "\n"  + prl;
        pMsg       += "\n"  + URL + " (" + title + ")"; 

        // From here the method's result is mailToUser's result.
        rStr = m_qnDm.mailToUser(m_resBndl, owner, subj, hMsg, pMsg );
      }
    }
    if( rStr.notOK() )
      rStr.addRsltAddInfo( "notifyUser(...) failed." );

    return rStr;
  }


  /**
   * Set 'TargetSys' attribute in report's OM. 
   * @param UID   String -- Document UID.
   * @return RsltString
   */
  private RsltString SelShpTSys( String UID )
  {
    // Stores the "TSys" value on document UID with a log message. It is HTML-encoded first, so the
    // stored value and the message both use the encoded form.
    RsltString res = new RsltString( true );
    String author = m_sTools.checkParam( "Author" );
    String stat   = m_sTools.checkParam( "Stat" );
    String tSys   = SFormatter.encodeHTML( m_sTools.checkParam( "TSys" ));
    
    String msg = SFormatter.format( m_resBndl.getString( "msgShpTSysSel" ), tSys );
    res.checkRslt( m_qnDm.setTSys( UID, tSys, msg ));
    
    if( res.isOK() )
    {
      // Only a document in status "rDpl" also gets the "Stat" status applied. The hndlDocStat
      // result then replaces res entirely, including its message.
      if( m_qnDm.docIsInStat( UID, "rDpl" ) )
        res = m_qnDm.hndlDocStat( UID, m_resBndl, stat, "", author );
      else
        res.setString( msg );
    }  
    
    return res;
  }


  /**
   * Set CR flag and CR number.
   * @param UID String -- Document UID.
   * @return RsltString
   */
  private RsltString SetCR( String UID )
  {
    // Sets the CR flag and number from "dlIsCR" and "dlCRNum" on document UID.
    RsltString msg = new RsltString( true );

    String isCR   = m_sTools.checkParam( "dlIsCR" );
    String cRNum  = m_sTools.checkParam( "dlCRNum" );
  
    // setCRX's return value is not used; the second checkRslt reads m_qnDm's state after the call,
    // and that decides success.
    if( msg.checkRslt( m_qnDm ) )
      m_qnDm.setCRX( UID, isCR, cRNum );
  
    if( msg.checkRslt( m_qnDm ))
      msg.setString( m_resBndl.getString( "msgCRSet" ));
  
    return msg;
  }
  
  
  /**
   * Set estimated solution date and time stamp. 
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the confirmation message. 
   */
  private RsltString SetEst( String UID )
  {
    // Stores the encoded "EstDate" on document UID with a log message. For a document in status
    // "ev" it then applies the "Stat" status, and the hndlDocStat result replaces res.
    RsltString res = new RsltString( true );

    String stat     = m_sTools.checkParam( "Stat" );
    String author   = m_sTools.checkParam( "Author" );
    String estDate  = SFormatter.encodeHTML( m_sTools.checkParam( "EstDate" ));

    String msg = SFormatter.format( m_resBndl.getString( "msgEstSetTo" ), estDate );
    res.checkRslt( m_qnDm.setEstX( UID, estDate, msg ));

    if( res.isOK() )
    {
      if( m_qnDm.docIsInStat( UID, "ev" ) )
        res = m_qnDm.hndlDocStat( UID, m_resBndl, stat, "", author );
      else
        res.setString( msg );
    }  
    return res;
  }


  /**
   * Set external diagnosis text attribute.
   *
   * @param UID           String -- Document UID.
   * @return RsltString
   */
  private RsltString SetExtTxt( String UID )
  {
    // Stores external diagnosis text, ID and time on document UID as received, without HTML
    // encoding, then mails the owner. The acting user is the authenticated remote user, not a
    // request parameter.
    RsltString rStr = new RsltString( true );
    String txt     = m_sTools.getStrVal( "Txt" );    
    String extID   = m_sTools.getStrVal( "ExtID" );    
    String extDT   = m_sTools.getStrVal( "ExtDT" );
    String user = m_sTools.m_Req.getRemoteUser();

    Rslt res = m_qnDm.setExtTxt( UID, txt, extID, extDT );

    if( rStr.checkRslt( res ))
    {
      String theUrl = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );

      RsltString rVal = m_qnDm.getDocNum( UID );
      String docNum = rVal.getString();

      String subj = SFormatter.format( m_resBndl.getString( "msgExtTxt") , docNum );

      rVal = notifyUser( UID, user, subj, theUrl );

      rStr.checkRslt( rVal );
      // A non-empty string from notifyUser becomes the message; otherwise the mail subject is
      // shown.
      if( rVal.getString().length() > 0 )
        rStr.setString( rVal.getString() );
      else
        rStr.setString( subj );
    }

    if( rStr.notOK() )
      rStr.addRsltAddInfo( "'SetExtTxt' failed." );

    return rStr;    
  }


  /**
   * Set issued fix attributes, add LOG and edit document status and user assignment. 
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the confirmation message. 
   */
  private RsltString SetFix( String UID )
  {
    // Collects the fix rows from the request and creates the final fix document for UID. The
    // "Stat" status is applied only if that succeeds, and its message becomes the result.
    RsltString rStr = new RsltString( true );

    String stat        = m_sTools.checkParam( "Stat" );
    String author      = m_sTools.checkParam( "Author" );
    String fixDesc     = m_sTools.checkParam( "FixDesc" );    
    String fixTstReq   = m_sTools.checkParam( "FixTstReq" );
    String fixImp      = m_sTools.checkParam( "FixImp" );

    Rslt2DArray fixLst = new Rslt2DArray();

    String count = m_sTools.getStrVal( "FixCount" );
    // "FixCount" gives the number of rows, read as FixFile0..FixFile(N-1). A non-numeric count
    // makes parseInt throw NumberFormatException.
    int x = Integer.parseInt( count );
    for( int i = 0; i < x; i++ )
    {
      String pName = "FixFile"+i;
      RsltString rVal = m_sTools.getVal( pName );
      String file = rVal.getString();
      // Rows with an empty FixFile are skipped entirely, so their other fields are never read.
      if( file.length() > 0 )
      {
        pName = "FixPath"+i;
        rVal  = m_sTools.getVal( pName );
        String path = rVal.getString();

        pName = "FixBranch"+i;
        rVal  = m_sTools.getVal( pName );
        String branch = rVal.getString();

        pName = "FixLbl"+i;
        rVal  = m_sTools.getVal( pName );
        String lbl = rVal.getString();

        pName = "FixDate"+i;
        rVal  = m_sTools.getVal( pName );
        String date = rVal.getString();

        pName = "FixTime"+i;
        rVal  = m_sTools.getVal( pName );
        String val = rVal.getString();
        // A non-empty FixTime is appended after a "T" separator, giving a combined date-time
        // value; an empty time leaves the date unchanged.
        if( val.length() > 0 )
          date += "T"+val;

        pName = "FixAuth"+i;
        rVal  = m_sTools.getVal( pName );
        String fAuth = rVal.getString();

        pName = "FixRel"+i;
        rVal  = m_sTools.getVal( pName );
        String rel = rVal.getString();

        pName = "FixSect"+i;
        rVal  = m_sTools.getVal( pName );
        String sect = rVal.getString();

        pName = "FixCmnt"+i;
        rVal  = m_sTools.getVal( pName );
        String cmnt = rVal.getString();

        // Each row has ten columns in this fixed order, the last always empty; createFinalFixDoc
        // receives them in this layout.
        String[] fixDat = { fAuth, branch, cmnt, date, lbl, file, path, rel, sect, "" };
        fixLst.add( fixDat );
      }
    }

    RsltString rUid = m_qnDm.createFinalFixDoc( UID, m_resBndl, author,
                                                fixDesc, fixImp, fixTstReq, fixLst );
    if( rStr.checkRslt( rUid ))
    {
      // Change status to 'predefined'
      RsltString rVal = m_qnDm.hndlDocStat( UID, m_resBndl, stat, "", author );
      if( rStr.checkRslt( rVal ))
        rStr.setString( rVal.getString( ));
    }
    
    return rStr;
  }


  /**
   * Set fix test result attributes.
   * @param UID String -- Document UID.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                        the confirmation message. 
   */
  private RsltString SetFixTst( String UID )
  {
    // Stores the fix test date and test system on document UID and returns "msgFixTstSet" on
    // success.
    RsltString msg = new RsltString( true );

    String fixTstDate = m_sTools.checkParam( "FixTstDate" );
    String fixTstSys = m_sTools.checkParam( "FixTstSys" );
          
    msg.checkRslt( m_qnDm.setFixTst( UID, fixTstDate, fixTstSys ));
    if( msg.isOK() )
      msg.setString( m_resBndl.getString( "msgFixTstSet"));

    return msg;
  }


  /**
   * Set Priority value.
   * @param UID String -- Document UID.
   * @return RsltString
   */
  private RsltString SetPrio( String UID )
  {
    // Stores the "Prio" value on document UID once m_qnDm's state is OK. The value also selects
    // the label key, so Prio "2" reads "valPrio_2" for both the log message and the result
    // message.
    RsltString rStr = new RsltString( true );

    String prio = m_sTools.checkParam( "Prio" );
    String user = m_sTools.checkParam( "User" );

    if( rStr.checkRslt( m_qnDm ))
    {
      String msg = SFormatter.format( m_resBndl.getString( "msgPrioSetToBy") , 
                                          m_resBndl.getString( "valPrio_"+prio), user );
      Rslt res = m_qnDm.setPrioX( UID, prio, msg );
      if( rStr.checkRslt( res ))
        rStr.setString( SFormatter.format( m_resBndl.getString( "msgPrioSet") , 
                                               m_resBndl.getString( "valPrio_"+prio)));
    }    

    return rStr;
  }


  /**
   * Set status.
   * @param UID String -- Document UID.
   * @return RsltString
   */
  private RsltString SetRStat(String UID )
  {
    // Applies "Stat" as "User" with no precondition on the current status, and returns
    // hndlDocStat's result as it is.
    String stat    = m_sTools.checkParam( "Stat" );
    String user    = m_sTools.checkParam( "User" );
    String url     = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );
    RsltString res = m_qnDm.hndlDocStat( UID, m_resBndl, stat, url, user );

    return res;
  }  


  /**
   * Set status with status check. Change only if current document
   * status is contained in specified status (ChkStat).
   * @param UID String -- Document UID.
   * @return RsltString
   */
  private RsltString SetRStatWChk( String UID )
  {
    // Applies "Stat" only if the document's current status occurs in "ChkStat", then adds a log
    // entry that carries the "Msg" text.
    RsltString rStr;
    
    String chkStat = m_sTools.checkParam( "ChkStat" );
    String msg     = m_sTools.checkParam( "Msg" );
    String stat    = m_sTools.checkParam( "Stat" );
    String user    = m_sTools.checkParam( "User" );
    String url     = m_sTools.getUrl4DocView( UID, m_qnDm.getViewTag() );

    RsltString cStat = m_qnDm.getDocStat( UID );

    // The match is a substring search. With ChkStat "ab,cd" and current status "cd", indexOf
    // returns 3 and the change goes ahead; a current status "b" would also be found inside "ab".
    if( chkStat.indexOf( cStat.getString() ) < 0 )
    {
      rStr = new RsltString();
      rStr.setInError( "Document not in required status ('"+SFormatter.encodeHTML( chkStat )+"'.");
    }  
    else
    {
      String title = SFormatter.format( m_resBndl.getString( "msgStatSet" ), stat );
      // The log entry is added after the status change, and its failure is merged into the same
      // result.
      rStr = m_qnDm.hndlDocStat( UID, m_resBndl, stat, url, user );
      rStr.checkRslt( m_qnDm.addLog( UID, user, title, msg ));
    }

    return rStr;
  }  


  /**
   * Set ship reference and date values on document and change its status.
   * @param UID String -- Document UID.
   * @return RsltString
   */
  private RsltString SetShip( String UID )
  {
    // Sets ship release and date on document UID through setFixShp, then applies the "Stat" status
    // as "Author" if that succeeded.
    String stat     = m_sTools.checkParam( "Stat" );
    String author   = m_sTools.checkParam( "Author" );
    String cStat    = m_sTools.checkParam( "CurrStat" );
    String shpRel   = m_sTools.checkParam( "Release" );
    String shpDate  = m_sTools.checkParam( "ShipDate" );
          
    String msg  = SFormatter.format(m_resBndl.getString( "msgFixIsSetTo" ), 
                                        m_resBndl.getString( "valStat_"+stat)); 
      
    RsltString res = m_qnDm.setFixShp( UID, cStat, stat, shpRel, shpDate, msg  );
    // Only this second call's result is kept, made with the fixed current status "fd", and it
    // decides whether hndlDocStat runs.
    res = m_qnDm.setFixShp( UID, "fd", stat, shpRel, shpDate, msg ); 

    if( res.isOK() )
      res = m_qnDm.hndlDocStat( UID, m_resBndl, stat, "", author );
      
    return res;
  }
  
  
  /**
   * Attach list of problem reports to ship document, 
   * and change their status.
   * The reports UIDs must be included in the posted
   * parameters with names "Line0", "Line1", "Line2" ...,
   * "LineN", where N corresponds with value of parameter "Lines", 
   * which is the total number of posted lines.
   * <br> 
   * Returned RsltString contains a confirmation message.
   */
  private RsltString SetShipLst()
  {
    // Builds one new ship document in memory, updates every listed report whose status is
    // CurrStat, and appends a solution for each of them. The document is saved once at the end,
    // and only if every line succeeded, so a failure leaves no new ship document stored.
    RsltString res = new RsltString( true );
    String msg1 = "";

    String stat       = m_sTools.checkParam( "Stat" );
    String author     = m_sTools.checkParam( "Author" );
    String cStat      = m_sTools.checkParam( "CurrStat" );
    String shpRel     = m_sTools.checkParam( "Val1" );
    String shpDate    = m_sTools.checkParam( "Val2" );
    String appl       = m_sTools.checkParam( "Val3" );
    String cmnt       = m_sTools.getVal( "Val4" ).getString();
    
    String msg  = SFormatter.format( m_resBndl.getString( "msgFixIsSetTo" ), 
                                         m_resBndl.getString( "valStat_"+stat)); 
    
    RsltString  rVal = m_sTools.getVal( "Lines" );

    if( res.checkRslt( rVal ))
    {
      String val = rVal.getString();
      int k = 0;
      int x = Integer.parseInt( val );
      
      // Initialize Report
      ShpDocBld sdb = m_qnDm.createShipDoc( m_sTools, "Upload", author, appl, shpRel, shpDate, cmnt );

      for( int i = 0; i < x; i++ )
      {
        String pName = "Line"+i;
        rVal = m_sTools.getVal( pName );
        String aUID   = rVal.getString();

        if( aUID.length() > 0 )
        {
          // Non-matching reports are skipped and not counted; k counts each matching report before
          // its update is attempted.
          if( m_qnDm.docIsInStat( aUID, cStat ) )
          {
            k++;
            rVal = m_qnDm.setFixShp( aUID, cStat, stat, shpRel, shpDate, msg  );
            rVal = m_qnDm.setFixShp( aUID, "fd", stat, shpRel, shpDate, msg );
            msg1 += rVal.getString();

            if( res.checkRslt( rVal ))
            {
              rVal = m_qnDm.hndlDocStat( aUID, m_resBndl, stat, "", author );
              res.checkRslt( rVal );
            }    

            // The outcome of appSol is taken into res through setRsltStat.
            if( res.isOK() )
            {
              // append solution
              res.setRsltStat( sdb.appSol( aUID, stat) );
            }    
          }
        }  
      }
      
      // A single save after the loop stores all appended solutions together.
      if( res.isOK() )
      {
        // save document
        RsltString rUid = sdb.save();
        res.checkRslt( rUid );      
      }
      
      if( res.notOK() )
      {
        msg1 += res.getRsltFinalMsg();
      }  
      else
      {
        // For example, three processed reports give "msgNDocProc" formatted with "3", after the
        // per-line texts.
        msg1 += SFormatter.format( m_resBndl.getString( "msgNDocProc"), String.valueOf( k ));
        res.setString( msg1 );
      }  
    }

    if( res.notOK() )
      res.addRsltAddInfo( "'SetShipLst()' failed." );
    
    return res;
  }


  /**
   * Submit checked list of problem reports. Submittal is
   * done only if current document status equals specified status.
   * @return RsltString -- Result of operation. If OK, the RsltString contains
   *                       the confirmation message. 
   */
  private RsltString SubPRLst()
  {
    // Submits each non-empty LineN document whose status is CurrStat, as "Author". The loop
    // continues after failures, and the count covers every matching document.
    RsltString rStr = new RsltString( true );
    String cStat   = m_sTools.checkParam( "CurrStat" );
    String user    = m_sTools.checkParam( "Author" );

    RsltString rVal = m_sTools.getVal( "Lines" );

    if( rStr.checkRslt( rVal ))
    {
      String val = rVal.getString();
      int k = 0;
      int x = Integer.parseInt( val );

      for( int i = 0; i < x; i++ )
      {
        String pName = "Line"+i;
        rVal = m_sTools.getVal( pName );
        String aUID   = rVal.getString();

        if( (aUID.length() > 0) && m_qnDm.docIsInStat( aUID, cStat ) )
        {
          k++;
          if( rStr.checkRslt( rVal ))
            rStr.checkRslt( m_qnDm.submitDoc( aUID, m_resBndl, user ));
        }
      }
      rStr.setString( SFormatter.format( m_resBndl.getString( "msgNDocProc"), String.valueOf( k )));
    }

    return rStr;
  }  


  /**
   * Set status of checked list of trouble reports.
   * The status of Trouble Reports are set only if
   * reports are in specified status.
   * The reports UIDs must be included in the posted
   * parameters with names "Line0", "Line1", "Line2",
   * ..., "LineN", where N corresponds with value
   * of parameter "Lines", e.i the total number of
   * posted lines. <br>
   * Returned RsltString contains a confirmation message.
   */
  private RsltString SetTRStatLst()
  {
    // For each non-empty LineN document whose status is CurrStat, sets the new status with a log
    // message through setFixStatX, then runs hndlDocStat. Failures do not stop the loop, and k
    // counts every matching document.
    RsltString res = new RsltString( true );
    String msg1 = "";

    String stat = m_sTools.checkParam( "Stat" );
    String author  = m_sTools.checkParam( "Author" );
    String cStat   = m_sTools.checkParam( "CurrStat" );
    RsltString rVal = m_sTools.getVal( "Lines" );
    
    String msg  = SFormatter.format( m_resBndl.getString( "msgFixIsSetTo" ), 
                                         m_resBndl.getString( "valStat_"+stat)); 

    if( res.checkRslt( rVal ))
    {
      String val = rVal.getString();
      int k = 0;
      int x = Integer.parseInt( val );

      for( int i = 0; i < x; i++ )
      {
        String pName = "Line"+i;
        rVal = m_sTools.getVal( pName );
        String aUID   = rVal.getString();

        if( aUID.length() > 0 )
        {
          if( m_qnDm.docIsInStat( aUID, cStat ) )
          {
            k++;
            Rslt aRes = m_qnDm.setFixStatX( aUID, cStat, stat, msg );
            if( res.checkRslt( aRes ) )
            {
              rVal = m_qnDm.hndlDocStat( aUID, m_resBndl, stat, "", author );
              res.checkRslt( rVal );
            }
          }  
        }  
      }

      // On failure the final error message is appended to msg1; on success msg1 gets the count and
      // becomes the result string.
      if( res.notOK() )
      {
        msg1 += res.getRsltFinalMsg();
      }
      else
      {
        msg1 += SFormatter.format( m_resBndl.getString( "msgNDocProc"), String.valueOf( k ));
        res.setString( msg1 );
      }
    }

    if( res.notOK() )
      res.addRsltAddInfo( "'SetStatLst()' failed." );

    return res;
  }


  /**
   * Reads the same fix fields and FixCount rows as SetFix, without "Stat", and updates the
   * existing fix document for UID through updateFixDoc. No status change follows. On failure the
   * class and method names are attached to the result.
   */
  private RsltString UpdFix( String UID )
  {
    RsltString rStr = new RsltString( true );

    String author      = m_sTools.checkParam( "Author" );
    String fixDesc     = m_sTools.checkParam( "FixDesc" );    
    String fixTstReq   = m_sTools.checkParam( "FixTstReq" );
    String fixImp      = m_sTools.checkParam( "FixImp" );

    Rslt2DArray fixLst = new Rslt2DArray();

    String count = m_sTools.getStrVal( "FixCount" );
    int x = Integer.parseInt( count );
    
    for( int i = 0; i < x; i++ )
    {
      String pName = "FixFile"+i;
      RsltString rVal = m_sTools.getVal( pName );
      String file = rVal.getString();
      
      if( file.length() > 0 )
      {
        pName = "FixPath"+i;
        rVal  = m_sTools.getVal( pName );
        String path = rVal.getString();
        
        pName = "FixBranch"+i;
        rVal  = m_sTools.getVal( pName );
        String branch = rVal.getString();

        pName = "FixLbl"+i;
        rVal  = m_sTools.getVal( pName );
        String lbl = rVal.getString();

        pName = "FixDate"+i;
        rVal  = m_sTools.getVal( pName );
        String date = rVal.getString();

        pName = "FixTime"+i;
        rVal  = m_sTools.getVal( pName );
        String val = rVal.getString();
        if( val.length() > 0 )
          date += "T"+val;

        pName = "FixAuth"+i;
        rVal  = m_sTools.getVal( pName );
        String fAuth = rVal.getString();

        pName = "FixRel"+i;
        rVal  = m_sTools.getVal( pName );
        String rel = rVal.getString();

        pName = "FixSect"+i;
        rVal  = m_sTools.getVal( pName );
        String sect = rVal.getString();

        pName = "FixCmnt"+i;
        rVal  = m_sTools.getVal( pName );
        String cmnt = rVal.getString();

        String[] fixDat = { fAuth, branch, cmnt, date, lbl, file, path, rel, sect, "" };
        fixLst.add( fixDat );
      }
    }

    rStr.checkRslt( m_qnDm.updateFixDoc( UID, m_resBndl, author, fixDesc, fixImp, fixTstReq, fixLst ));    
    if( rStr.isOK() )
      rStr.setString( m_resBndl.getString( "msgFixUpdated"));
    else
      rStr.addRsltAddFailInfo( "UpdQNDoc", "UpdFix", "", "" );

    return rStr;
  }    
}

/*
 * Builds, saves and reloads "ProbReport" XML documents on top of QNRepBld, using request values
 * kept in m_SRT. bldProbRep turns the request values into a fresh document, and loadPRData does
 * the reverse, copying a stored report back into the request parameter list under the same names
 * bldProbRep reads. save2DB adds one step after the base save: it links a newly saved report back
 * to its test case execution. Both constructors set the root element to "ProbReport" and differ
 * only in how the database is supplied.
 */
package AlriNor;

import JalsaTix.UserSrvcTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNRepBld;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLBasics.RsltXMLNodeLst;
import com.valtevex.XMLDB.XMLDB;
import com.valtevex.XMLDB.XMLDBNode;

public class TRRepBld extends QNRepBld
{

  public TRRepBld
   (DBacc2 p_DBacc, SrvltReqTools p_SRT, String p_FilePath)
  {
    super(p_DBacc, p_SRT, p_FilePath, "ProbReport");
    if( notOK() )
      {
        addRsltAddFailInfo("TRRepBld", "TRRepBld", "1", "" );
      }
  }

  public TRRepBld
   (XMLDB p_xDB, SrvltReqTools p_SRT, String p_FilePath)
  {
    super(p_xDB, p_SRT, p_FilePath, "ProbReport");
    if( notOK() )
      {
        addRsltAddFailInfo("TRRepBld", "TRRepBld", "2", "" );
      }
  }

  /**
   * Delegates the actual storing to the base class.
   */
  public RsltString save2DB(String p_Author,
                            boolean p_IsDraft, boolean p_wTicket)
  {
    RsltString UID;
    UID = super.save2DB(p_Author, p_IsDraft, p_wTicket);
    // The back-link is written only when the save succeeded and m_bIsNewReady is set, and a
    // failure there is merged into the returned UID result.
    if(UID.isOK() & m_bIsNewReady)
     {
       Rslt res = appUIDtoTCEx(UID, m_bTolerant);
       UID.checkRslt(res);
     }
    if( UID.notOK() )
      {
        UID.addRsltAddFailInfo("TRRepBld", "save2DB", "", "" );
      }
    return UID;
  }

   /**
    * Runs only when the request has a TCExUID. It creates a RefProbRep node carrying the new
    * report's UID as RefUID plus the request Title, then attaches it through appNodeByUIDfromReq
    * using that TCExUID value. Any failure is also stored as the builder's own status.
    */
   private Rslt appUIDtoTCEx(
    RsltString p_UID, boolean p_BTolerant)
  {
    Rslt res = new Rslt(true);

    if(m_SRT.hasVal("TCExUID"))
     {
       RsltXMLNode aNode = new RsltXMLNode("RefProbRep");

       aNode.addAttribute("RefUID", p_UID.getString() );
       if(res.checkRslt(aNode))
        {
          appAttr(aNode, "Title", p_BTolerant);
          appNodeByUIDfromReq("TCExUID", aNode);
          res.checkRslt(this);
        }

      if(res.notOK())
        {
          res.addRsltAddInfo("'ProbRepBld.appUIDtoTCEx(..)' failed.");
          setRsltStat(res);
        }
    }

    return res;
  }


  /**
   * Rebuilds m_xDoc from scratch on every call, reading each value from the request. m_XDocIsInit
   * is set only when the whole build succeeds, and any exception is turned into a failed result.
   */
  public Rslt bldProbRep(boolean p_IsDraft, boolean p_IsSub)
  {
    RsltString rVal;
    boolean bTolerant = false;
    boolean notNew = true;
    Rslt res = new Rslt(true);

    try
    {
      // Drafts relax the checks on date, class, code, status, title and the optional fields.
      // Author and the later Assignd copy are always checked.
      if(p_IsDraft)
        bTolerant = true;

      m_xDoc = new RsltXMLDoc("", "ProbReport", "QN.TechReportV01.dtd", null);
      if(res.checkRslt(m_xDoc))
       {
         RsltXMLNode tNode = m_xDoc.getTopNode();
         res.checkRslt(tNode);

         // The third argument is the tolerance flag: true fields may be missing, and false ones
         // must be present.
         appAttr(tNode, "Author", false);
         appAttr(tNode, "CRNum", true);
         appDateTime(tNode, "Date", "Time", "DateTime", bTolerant);
         appAttr(tNode, "ExSys", true);
         appAttr(tNode, "ExtID", true);
         appAttr(tNode, "IsCR", true);
         appAttr(tNode, "Prio", true);
         appAttr(tNode, "ProbClass", bTolerant);
         appAttr(tNode, "ProbCode", bTolerant);
         appAttr(tNode, "ProbStat", bTolerant);
         appAttr(tNode, "PSource", true);
         // SoftRel is HTML-encoded before storing, and the same encoded value is passed to the
         // assignee lookup below.
         rVal = m_SRT.getVal("SoftRel");
         String softRel = SFormatter.encodeHTML(rVal.getString());
         tNode.addAttribute("SoftRel", softRel);
         appAttr(tNode, "Ticket", true);
         appAttr(tNode, "Title", bTolerant);
         // An empty request UID marks a new report, which skips copying existing files, logs and
         // fixes.
         rVal = m_SRT.getVal("UID");
         if(rVal.getString().length() > 0)
          {
            tNode.addAttribute("UID", rVal.getString() );
          }
          else
           notNew = false;

        rVal = m_SRT.getVal("TCExUID");
        String tcExUID = rVal.getString();
        String appl;
        // With a linked test case execution, the title, Appl and Fctn come from that stored node.
        // Without one, they are taken from the request together with the use-case fields.
        if(tcExUID.length()>0)
         {
           RsltXMLNode aNode = tNode.appNode("RefTCEx");
           appAttr(aNode, "TCExUID", "RefUID", bTolerant);
           appAttrRetr(aNode, "Title", "TCExTitle", "Title", tcExUID);
           rVal = m_xDB.getAttrVal(tcExUID, "Appl");
           appl = rVal.getString();
           tNode.addAttribute("Appl", appl);
           appAttrRetr(tNode, "Fctn", "Fctn", "Fctn", tcExUID);
         }
        else
         {
           rVal = m_SRT.getVal("Appl");
           appl = SFormatter.encodeHTML(rVal.getString());
           tNode.addAttribute("Appl", appl);
           appAttr(tNode, "Fctn", bTolerant);
           appAttr(tNode, "UseCase", bTolerant);
           appAttr(tNode, "UCSection", bTolerant);
         }
            appTxtNode(tNode, "WDYD", true);
            appTxtNode(tNode, "Expctd", true);
            appTxtNode(tNode, "Observ", true);
         if(m_SRT.hasVal("ExtTxt"))
           {
             rVal = m_SRT.getVal("ExtTxt");
             RsltXMLNode aNode = tNode.appTxtNode("ExtTxt", rVal.getString());
             appAttr(aNode, "ExtTxtID", "ExtID", false);
             appAttr(aNode, "ExtTxtDT", "ExtDT", false);
           }

         if(m_SRT.hasVal("SysConfig"))
          {
            RsltXMLNode aNode;
            aNode = tNode.appTxtNode("SysConfigRef", "");
            appAttr(aNode, "SysConfig", "Title", false);
          }

        if(notNew)
         {
           if(res.checkRslt(this))
             {
               // Logs are appended only when the file step passes its check. The fix step runs
               // whenever the result is still OK.
               Rslt aRes = appExistFiles(tNode);
               if(res.checkRslt(aRes, true))
                 res.checkRslt(appExistLogs(tNode));
             }
           if(res.isOK())
            {
              Rslt aRes = appExistFix(tNode);
              res.checkRslt(aRes);
            }
         }

        if(res.isOK())
         {
           if(m_SRT.hasVal("PSystem"))
            {
              RsltXMLNode aNode;
              aNode = tNode.appNode("PSys");
              appAttr(aNode, "POrigin", "Origin", true);
              appAttr(aNode, "PSystem", true);
              appAttr(aNode, "PSysVer", "Version", true);
            }

           // For drafts the author is copied into Assignd. Submitted reports get an assignee from
           // getAss4NewTR based on Appl and SoftRel. Any other save keeps the Assignd value from
           // the request.
           if(p_IsDraft)
             appAttr(tNode, "Author", "Assignd", false);
          else
           if(p_IsSub)
             {
               UserSrvcTool ust = new UserSrvcTool(m_xDB);
               rVal = ust.getAss4NewTR(appl, softRel);
               if(res.checkRslt(rVal))
                 tNode.addAttribute("Assignd", rVal.getString());
             }
           else
             appAttr(tNode, "Assignd", false);
           }
      }
    }
    catch( Exception excp )
      {
        res.setRsltByExcp(excp);
      }

    if( res.notOK() )
      {
        res.addRsltAddFailInfo("TRRepBld", "bldProbRep", "", "" );
      }
     else
      {
        m_XDocIsInit = true;
      }
    return res;
  }

  /**
   * Reads the report with UID p_UID into m_xDoc and copies its attributes into the request
   * parameter list. Child nodes are then flattened under the parameter names bldProbRep expects,
   * so a later rebuild reproduces the stored report.
   */
  public Rslt loadPRData(String p_UID)
  {

    Rslt res = new Rslt(true);
    XMLDBNode xNode = m_xDB.getXMLsubTree(p_UID);
    if(res.checkRslt(xNode))
      {
        m_xDoc = xNode.m_RxDoc;
        RsltTable attrs = m_xDB.getNodeAttrs(p_UID);
        if(res.checkRslt(attrs))
          m_SRT.add2ParamLst(attrs);
        // Only the first RefTCEx node is used: RefUID becomes TCExUID and Title becomes TCExTitle.
        RsltXMLNodeLst rNLst = xNode.getSubNodes("RefTCEx");
        if(rNLst.isOK())
         {
           RsltXMLNode aNode = rNLst.getNode(0);
           RsltString val = aNode.getAttrVal("RefUID");
           m_SRT.add2ParamLst("TCExUID", val.getString());
           val = aNode.getAttrVal("Title");
           m_SRT.add2ParamLst("TCExTitle", val.getString());
         }
        RsltString val = xNode.getSubNodeVal("WDYD");
        m_SRT.add2ParamLst("WDYD", val.getString());
        val = xNode.getSubNodeVal("Expctd");
        m_SRT.add2ParamLst("Expctd", val.getString());
        val = xNode.getSubNodeVal("Observ");
        m_SRT.add2ParamLst("Observ", val.getString());
        rNLst = xNode.getSubNodes("ExtTxt");
        // ExtID and ExtDT are copied back as ExtTxtID and ExtTxtDT only when each attribute could
        // be read.
        if(rNLst.size()>0)
         {
           RsltXMLNode aNode = rNLst.getNode(0);
           val = aNode.getText();
           m_SRT.add2ParamLst("ExtTxt", val.getString());
           val = aNode.getAttrVal("ExtID");
           if(val.isOK())
             m_SRT.add2ParamLst("ExtTxtID", val.getString());
           val = aNode.getAttrVal("ExtDT");
           if(val.isOK())
             m_SRT.add2ParamLst("ExtTxtDT", val.getString());
         }
        rNLst = xNode.getSubNodes("PSys");
        if(rNLst.isOK())
         {
           RsltXMLNode aNode = rNLst.getNode(0);
           // PSys attributes map back to POrigin, PSystem and PSysVer, the names bldProbRep reads
           // to rebuild the node.
           val = aNode.getAttrVal("Origin");
           m_SRT.add2ParamLst("POrigin", val.getString());
           val = aNode.getAttrVal("PSystem");
           m_SRT.add2ParamLst("PSystem", val.getString());
           val = aNode.getAttrVal("Version");
           m_SRT.add2ParamLst("PSysVer", val.getString());
         }

        // The document counts as initialised only if every check above left the result OK.
        if(res.isOK(true))
          m_XDocIsInit = true;
      }
    if(res.notOK())
      res.addRsltAddInfo(
        "'ProbRepBld.loadPRData(..)' failed.");

    return res;
  }

}

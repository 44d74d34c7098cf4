/*
 * Builds, loads and extends change-request documents of type "ChgReq" held in an XML database.
 * bldCRRep assembles the document from request values in m_SRT, including indexed lists of
 * external references and linked problem reports, and save2DB stores it through the base class.
 * loadCRData does the reverse: it copies a stored document's attributes, text nodes and indexed
 * lists back into m_SRT under the same names bldCRRep reads. Keys such as ExtTRCount, PRCount and
 * PRUID0 must therefore match in both methods. addPR appends one problem-report reference to a
 * document that is already stored.
 */
package AlriNor;

import JalsaTix.UserSrvcTool;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNRepBld;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLBasics.RsltXMLNodeLst;
import com.valtevex.XMLDB.XMLDB;
import com.valtevex.XMLDB.XMLDBNode;

public class CRRepBld extends QNRepBld {

    /**
     * Works on a database connection. The other constructor takes an XMLDB handle. Both fix the
     * document type to "ChgReq".
     */
    public CRRepBld ( DBacc2 p_DBacc, SrvltReqTools p_SRT, String p_FilePath ) {
       super(p_DBacc, p_SRT, p_FilePath, "ChgReq");
       if ( notOK() ) {
          addRsltAddInfo( "'CRRepBld.CRRepBld(..)' failed." );
       }
    }

    public CRRepBld ( XMLDB p_xDB, SrvltReqTools p_SRT, String p_FilePath ) {
       super(p_xDB, p_SRT, p_FilePath, "ChgReq");
       if ( notOK() ) {
          addRsltAddInfo( "'CRRepBld.CRRepBld( XMLDB..)' failed." );
       }
    }

    @Override
    public RsltString save2DB( String p_Author, boolean p_IsDraft, boolean p_wTicket ) {
        // Passes all three flags to the base class unchanged and returns its UID result.
        RsltString UID = super.save2DB( p_Author, p_IsDraft, p_wTicket );
    		return UID;
    }

    /**
     * Builds the reference node with bldRefProbRepNode and appends it under the stored document
     * p_UID. The appSubTree result is returned, with context text added if it failed.
     */
    public RsltString addPR( String p_UID, String p_prUID, String p_ticket, String p_title, String p_stat ) {
        RsltString res;
        RsltXMLNode xNode;
       
        xNode = bldRefProbRepNode( p_prUID, p_ticket, p_title, p_stat );
        res = m_xDB.appSubTree( p_UID, xNode, true );
        if ( res.notOK() ) {
           res.addRsltAddInfo( "CRRepBld.addPR(..) failed." );
        }
        return res;
    }

    public Rslt bldCRRep( boolean p_IsDraft, boolean p_IsSub ) {
       boolean bTolerant = false;
       Rslt res = new Rslt(true);
       RsltString rVal;

       try {
          if ( p_IsDraft )        bTolerant = true;
          m_xDoc = new RsltXMLDoc( "", "ChgReq", "QN.CRReportV01.dtd", null );
          if ( res.checkRslt(m_xDoc) ) {
             RsltXMLNode tNode = m_xDoc.getTopNode();

                // Assignd depends on the case. Drafts fill it through the four-argument appAttr
                // together with Author. Submissions ask UserSrvcTool.getAss4NewCR for the assignee
                // and record a failure if it cannot be found. Any other save takes it from the
                // request.
                if ( p_IsDraft )              appAttr   (tNode, "Author", "Assignd", false );
                else if ( p_IsSub )           {
                   UserSrvcTool ut = new UserSrvcTool( m_xDB );
                   rVal = ut.getAss4NewCR();
                   if ( res.checkRslt(rVal) ) {
                      tNode.addAttribute( "Assignd", rVal.getString() );
                   }
                   else {
                      res.addRsltAddInfo( "Failed to identify supervisor." );
                   }
                }
                else                          appAttr   (tNode, "Assignd", false );

                // These calls fold earlier errors into res but do not stop the build. The
                // remaining attributes are still appended when res has already failed.
                res.checkRslt( tNode );                  
                res.checkRslt( m_SRT );

                appAttr   (tNode, "Appl",       true );
                appAttr   (tNode, "AffSys",     true );
                appAttr   (tNode, "Author",     false);
                appAttr   (tNode, "ContctBA",   true );
                appAttr   (tNode, "ContctImp",  true );
                appAttr   (tNode, "CostBA",     true );
                appAttr   (tNode, "CostBAOver", true );
                appAttr   (tNode, "CostImp",    true );
                appAttr   (tNode, "CostImpOver",true );
                appAttr   (tNode, "CostTotal",  true );
                appAttr   (tNode, "CRProcStat", true );
                appAttr   (tNode, "CRStat",     true );
                appAttr   (tNode, "DateTime",   true );
                appAttr   (tNode, "DlvDate",    true );
                appAttr   (tNode, "EstDate",    true );
                appAttr   (tNode, "ExtDateTime",true );
                appAttr   (tNode, "ExtDocID",   true );
                appAttr   (tNode, "ExtID",      true );
                appAttr   (tNode, "ExtPRID",    true );
                appAttr   (tNode, "ExtPRSrc",   true );
                appAttr   (tNode, "ExtSource",  true );
                appAttr   (tNode, "ExtStat",    true );
                appAttr   (tNode, "ExtSysFlags",true );
                appAttr   (tNode, "LastMod",    true );
                appAttr   (tNode, "LastModBy",  true );
                appAttr   (tNode, "Lock",       true );
                appAttr   (tNode, "OrderDate",  true );
                appAttr   (tNode, "Prio",       true );
                appAttr   (tNode, "Reqstr",     true );                
                appAttr   (tNode, "RelPlan",    true );
                appAttr   (tNode, "RelAct",     true );
                appAttr   (tNode, "RiscOver",   true );
                appAttr   (tNode, "SoftRel",    true );
                appAttr   (tNode, "Ticket",    true );
                appAttr   (tNode, "Title",      false);
                appAttr   (tNode, "TrgtEstDate",true );
                appAttr   (tNode, "TrgtImpDate",true );
                appAttr   (tNode, "Type",       true );

                // A request without a UID yields a document without a UID attribute.
                rVal = m_SRT.getVal("UID");
                if ( rVal.getString().length() > 0) {
                   tNode.addAttribute( "UID", rVal.getString() );
                }
                appTxtNode( tNode,  "Desc",       true  );
                appTxtNode( tNode,  "Cmnt",       true  );
                appTxtNode( tNode,  "ExtSystms",  true  );                


                // ExtTRCount must parse as an int. Otherwise parseInt throws, and the catch below
                // turns that into a failed result. Entries with an empty ID are skipped. For
                // example, a count of "3" with ExtTRID1 empty produces two ExtTR nodes, built from
                // indexes 0 and 2.
                String count = m_SRT.getStrVal("ExtTRCount");
                int x = Integer.parseInt(count);
                String aVal;
                for ( int i=0; i < x; i++ ) {
                   aVal = m_SRT.getStrVal("ExtTRID"+i);
                   if ( aVal.length() > 0 ) {
                       RsltXMLNode aNode = tNode.appNode( "ExtTR" );
                       aNode.addAttribute( "ExtID", aVal );
                       aVal = m_SRT.getStrVal("ExtTRSrc"+i);
                       aNode.addAttrAsHTML( "ExtSrc", aVal );

                       String aTitle = m_SRT.getStrVal("ExtTRTitle"+i);
                       aNode.addAttrAsHTML( "Title", aTitle );
                   }
                }

                // Same indexed scheme for linked problem reports, driven by PRCount and keyed by
                // PRUID. Each node uses the same attribute layout as bldRefProbRepNode.
                count = m_SRT.getStrVal("PRCount");
                x = Integer.parseInt(count);
                for ( int i=0; i < x; i++ ) {
                   String aUID = m_SRT.getStrVal("PRUID"+i);
                   if ( aUID.length() > 0 ) {
                      String aTicket = m_SRT.getStrVal("PRTicket"+i);
                      String aTitle = m_SRT.getStrVal("PRTitle"+i);
                      String aStat = m_SRT.getStrVal("PRStat"+i);
                      RsltXMLNode aNode = tNode.appNode( "RefProbRep" );
                      aNode.addAttribute ( "RefUID",   aUID    );
                      aNode.addAttribute ( "Ticket",   aTicket );
                      aNode.addAttrAsHTML( "Title",    aTitle  );
                      aNode.addAttribute ( "ProbStat", aStat   );
                   }
                }  

                // Logs are appended only when the files were appended without error. A failure in
                // either step becomes the status of res.
                Rslt aRes = appExistFiles( tNode );
                if ( aRes.isOK(true) ) {
                   aRes = appExistLogs( tNode );
                }
                if ( !aRes.isOK(true) )  res.setRsltStat(aRes);
                
          }
       }
       catch( Exception excp ) {
          // Any exception, including a bad count string, marks the result failed instead of
          // leaving this method.
          res.setRsltByExcp( excp );
       }

       if ( res.notOK() ) {
          res.addRsltAddInfo( "'CRRepBld.bldProbRep(..)' failed." );
       }
       else {
          // The document is marked ready only when every step succeeded, so a partly built
          // document is never flagged as initialised.
          m_XDocIsInit = true;
       }
       // Also records the outcome in this builder's own status, where callers such as CRRepObj
       // check it.
       checkRslt( res );
       return res;
    }

    /**
     * Keep this attribute layout in step with the RefProbRep nodes built in bldCRRep's loop.
     */
    protected RsltXMLNode bldRefProbRepNode( String p_prUID, String p_ticket
                                  , String p_title, String p_stat ) {
       RsltXMLNode xNode =  new RsltXMLNode( "RefProbRep" );
       xNode.addAttribute ( "RefUID",   p_prUID  );
       xNode.addAttribute ( "Ticket",   p_ticket );
       xNode.addAttrAsHTML( "Title",    p_title  );
       xNode.addAttribute ( "ProbStat", p_stat   );
       return xNode;
    }

    public Rslt loadCRData(String p_UID) {
      Rslt res = new Rslt(true);
      RsltString val;

      XMLDBNode xNode = m_xDB.getXMLsubTree( p_UID );
      if ( res.checkRslt( xNode ) ){

         // m_xDoc is replaced as soon as the subtree loads. If a later step fails, the old
         // document is gone, but m_XDocIsInit stays unset.
         m_xDoc = xNode.m_RxDoc;

         RsltTable attrs = m_xDB.getNodeAttrs(p_UID);
         if ( res.checkRslt(attrs) )  m_SRT.add2ParamLst(attrs);

         val  = xNode.getSubNodeVal("Desc" );
         m_SRT.add2ParamLst( "Desc", val.getString() );
         val  = xNode.getSubNodeVal("Cmnt" );
         m_SRT.add2ParamLst( "Cmnt", val.getString() );
         val  = xNode.getSubNodeVal("ExtSystms" );
         m_SRT.add2ParamLst( "ExtSystms", val.getString() );

         RsltXMLNodeLst rNLst = xNode.getSubNodes("ExtTR");
         int x = rNLst.size();
         // The count is stored as a string, so a later bldCRRep can parse it and rebuild the same
         // number of indexed entries.
         m_SRT.add2ParamLst("ExtTRCount", String.valueOf(x) );
         for ( int i=0; i<x; i++ ) {
            RsltXMLNode aNode = rNLst.getNode(i);
            val = aNode.getAttrVal( "ExtID" );
            m_SRT.add2ParamLst( "ExtTRID"+i, val.getString() );
            val = aNode.getAttrVal( "ExtSrc" );
            m_SRT.add2ParamLst( "ExtTRSrc"+i, val.getString() );
            val = aNode.getAttrVal( "Title" );
            m_SRT.add2ParamLst( "ExtTRTitle"+i, val.getString() );
         }

         rNLst = xNode.getSubNodes("RefProbRep");
         x = rNLst.size();
         m_SRT.add2ParamLst("PRCount", String.valueOf(x) );
         for ( int i=0; i<x; i++ ) {
            RsltXMLNode aNode = rNLst.getNode(i);
            val = aNode.getAttrVal( "RefUID" );
            m_SRT.add2ParamLst( "PRUID"+i, val.getString() );
            // The problem status is not copied from the node's ProbStat attribute. getDocStat
            // looks it up from the referenced document's UID instead.
            val = getDocStat( val.getString(), "ProbStat");
            m_SRT.add2ParamLst( "PRStat"+i, val.getString() );
            val = aNode.getAttrVal( "Ticket" );
            m_SRT.add2ParamLst( "PRTicket"+i, val.getString() );
            val = aNode.getAttrVal( "Title" );
            m_SRT.add2ParamLst( "PRTitle"+i, val.getString() );
         }

         if ( res.isOK(true) )  m_XDocIsInit = true;
      }

      if ( res.notOK() ) res.addRsltAddInfo("'ProbRepBld.loadPRData(..)' failed.");
      return res;
    }


}

/*
 * Builds and stores test-case execution records of type "TCExec". bldExecRep reads request values
 * from m_SRT. For campaign runs, it swaps the campaign entry's UID for the test case it references
 * before copying fields. It also stores the run's date, duration, exit code and campaign entry UID
 * in fields. save2DB refuses to run unless bldExecRep succeeded. After storing, it uses those
 * fields in appCTCEx to append a back-reference to the campaign entry, so both calls must run in
 * that order on the same instance.
 */
package AlriNor;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNRef2File;
import com.valtevex.QNservices.QNRef2FileLst;
import com.valtevex.QNservices.QNRepBld;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;


public class ExecRepBld extends QNRepBld {
    /**
     * Filled by bldExecRep and read by appCTCEx after the record is stored. m_CTCUID stays empty
     * for runs outside a campaign.
     */
    private String m_DT    = "";
    private String m_ElapTime = "";
    private String m_ExCode  = "";
    private String m_CTCUID   = "";

    public ExecRepBld ( DBacc2 p_DBacc, SrvltReqTools p_SRT, String p_FilePath ) {
       super(p_DBacc, p_SRT, p_FilePath, "TCExec");
       if ( notOK() ) {
          addRsltAddInfo( "'ExecRepBld.ExecRepBld(..)' failed." );
       }
    }

    /**
     * Does nothing and returns success when m_CTCUID is empty. Otherwise it appends a RefTCExec
     * node under the campaign entry, pointing at the newly stored execution UID.
     */
    private Rslt appCTCEx( String p_UIDTCEx ) {
       Rslt res = new Rslt(true);
       if ( m_CTCUID.length() > 0 ) {
          RsltXMLNode RTCExNode = new RsltXMLNode( "RefTCExec" );
          if ( RTCExNode.isOK() ) {
             RTCExNode.addAttribute( "DateTime", m_DT       );
             RTCExNode.addAttribute( "ExCode",   m_ExCode   );
             RTCExNode.addAttribute( "ExcDur",   m_ElapTime );
             RTCExNode.addAttribute( "RefUID",   p_UIDTCEx  );
             res = m_xDB.appSubTree( m_CTCUID, RTCExNode, true );
          }
          // Folds any error from creating the node into the returned result.
          res.checkRslt(RTCExNode);
       }
       return res;
    }

    public void bldExecRep() {

       try {
          m_xDoc = new RsltXMLDoc( "", "TCExec", "QN.TCExecV01.dtd", null );
          if ( checkRslt( m_xDoc ) ) {

             RsltString rVal;
             rVal = m_SRT.getVal( "TCUID" );
             String tcUID = rVal.getString();
             rVal = m_SRT.getVal( "CmpgnUID" );
             String cmpgnUID = rVal.getString();
             // In a campaign run, TCUID names the campaign's entry. That entry's RefUID attribute
             // gives the real test case used for the lookups below. For example, TCUID "c1" with
             // RefUID "t7" sets m_CTCUID to "c1" and tcUID to "t7".
             if ( cmpgnUID.length() > 0 ) {
                m_CTCUID = tcUID;
                rVal = m_xDB.getAttrVal ( tcUID, "RefUID" );
                tcUID = rVal.getString();
             }

             RsltXMLNode tNode = m_xDoc.getTopNode();
             appAttrRetr ( tNode, "Appl",     "Appl",     "Appl",    tcUID );
             appAttr     ( tNode, "Author",   true );
             if ( cmpgnUID.length() > 0 ) {           
               appAttrRetr ( tNode, "Cmpgn",    "Cmpgn",    "Title",   cmpgnUID );
               tNode.addAttribute( "CmpgnUID", cmpgnUID );
             }

             rVal = m_SRT.getVal( "DateTime" );
             // An empty DateTime is replaced by the current ISO date-time with seconds. The same
             // value goes into m_DT, so the campaign back-reference carries the identical
             // timestamp.
             if ( rVal.getString().length() < 1  ) {
                rVal.setString( BTools.getNowISODateTimeSec() );
             }
             m_DT = rVal.getString();
             tNode.addAttribute( "DateTime", m_DT );

             rVal = m_SRT.getVal( "ExcDur" );
             m_ElapTime = rVal.getString();
             tNode.addAttribute( "ExcDur", m_ElapTime );

             rVal = m_SRT.getVal( "ExCode" );
             m_ExCode = rVal.getString();
             tNode.addAttribute( "ExCode", m_ExCode );

             appAttrRetr ( tNode, "Fctn",     "Fctn",     "Fctn",    tcUID      );
             appAttrRetr ( tNode, "Section",  "Section",  "Section", tcUID      );
             appAttr     ( tNode, "SeqNum",   true );
             appAttr     ( tNode, "SoftRel",  true );
             tNode.addAttribute         ( "TCUID", tcUID );
             appAttrRetr(tNode, "Title",  "Title",    "Title",   tcUID );

             rVal = m_SRT.getVal("UID");
             if ( rVal.getString().length() > 0) {
                tNode.addAttribute( "UID", rVal.getString() );
             }
             appTxtNode  (tNode, "Comment",   true  );



             // A result file is referenced only when FName is non-empty. It is wrapped in a
             // "TestRsltData" list before being appended.
             rVal = m_SRT.getVal( "FName" );
             if ( rVal.getString().length() > 0 ) {
                String fName = rVal.getString();
                rVal = m_SRT.getVal( "FTitle" );
                String fTitle = rVal.getString();
                rVal = m_SRT.getVal( "Fdt" );
                String fDT = rVal.getString();
                QNRef2FileLst r2fLst = new QNRef2FileLst("TestRsltData" );
     		        QNRef2File r2f = new QNRef2File( fTitle, "", "", fDT, fName );
     		        r2fLst.add(r2f);
                
                r2fLst.appNodes ( tNode );
             }

          }
       }
       catch( Exception excp ) {
          // Any exception marks this builder failed. m_XDocIsInit is then left unset, so save2DB
          // will refuse to run.
          setRsltByExcp(excp);
       }

       if ( notOK() ) addRsltAddInfo("'ExecRepBld.bldExecRep(..)' failed.");
       else   m_XDocIsInit = true;
    }

    /**
     * If the back-reference fails, the returned UID is marked failed even though the record itself
     * was already stored.
     */
    public RsltString save2DB(){
        RsltString UID = new RsltString(true);
        try {
           if ( !m_XDocIsInit ) {
              UID.setInError( "m_xDoc not init."  );
           }
           else {
              UID = super.save2DB( m_xDoc );
              if ( UID.isOK() ) {
                 Rslt res = appCTCEx( UID.getString() );
                 UID.checkRslt( res );
              }
           }
        }
        catch( Exception excp ) {
          UID.setRsltByExcp(excp);
        }
        // Copies the UID result into this builder's own status and adds context text on failure.
        if ( !checkRslt( UID ) ) {
           addRsltAddInfo("'ExecRepBld.save2DB(..)' failed.");
        }
        return UID;
    }

}

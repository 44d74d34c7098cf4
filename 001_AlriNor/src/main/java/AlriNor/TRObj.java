/*
 * Drives a request on a single problem report. initObj reads the QNA parameter, picks upload,
 * delete-file, edit or plain report mode, and derives the report status and the read-only markup.
 * It then runs, in order, file deletion, saving, loading for edit and preparation of the
 * test-case-execution reference, stopping at the first failure. getFunc and prepTCex change
 * behaviour when the request marks a new report of ProbType "Test".
 */
package AlriNor;

import JalsaTix.TRStat;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class TRObj extends TRRepObj
{

  public boolean m_isNewTstProb;
  public String m_tcExTitle = "";
  public String m_tcExUid = "";
  public String m_tcUid = "";

  public TRObj(
    HttpServlet p_Srvl,
    HttpServletRequest p_Request,
    QNDBacc2 p_dBAcc)
  {
    super(p_Srvl, p_Request, p_dBAcc);

    m_isNewTstProb = false;

    if( notOK() )
      {
        addRsltAddFailInfo("TRObj", "TRObj", "", "" );
      }
  }

   /**
    * For a new test report the function comes from the "Fctn" attribute of the node m_tcUid, or is
    * empty when m_tcUid is ""; otherwise it is read from the builder's current values.
    */
   public String getFunc()
  {
    RsltString rVal;
    String str;
    if(m_isNewTstProb)
     {
       str = "";
       if(m_tcUid.length()>0)
        {
          rVal = m_xDB.getAttrVal(m_tcUid, "Fctn");
          str += rVal.getString();
        }
     }
    else
     {
       str = m_trb.getVal("Fctn");
     }
    return str;
  }

   /**
    * Does nothing and succeeds when p_doit is false. Otherwise it loads the stored report into the
    * request values. If the stored Author differs from the current user, it appends a message
    * built from msgLastAuthorWas to the report's process log.
    */
   private Rslt handleEdit(boolean p_doit)
  {
    RsltString rVal;
    Rslt res = new Rslt(true);

    if(p_doit)
     {
       if(res.checkRslt(m_UID))
        {
          res = m_trb.loadPRData(m_UID.getString());
          rVal = m_sTools.getVal("Author");
          String author = rVal.getString();
          // The log entry is written only when loading succeeded, so a failed load never records a
          // previous author.
          if(res.isOK() && m_User.compareTo(author)!=0)
           {
             String msg = SFormatter.format(
               m_resBndl.getString("msgLastAuthorWas"), author);
             m_trb.appProcLogX(m_UID.getString(), msg);
           }
        }
       if( res.notOK() )
         {
           res.addRsltAddInfo("TRObj.handleEdit() failed.");
         }
     }
     return res;
  }

  /**
   * Resets all mode flags on every call, so state from an earlier request never carries over.
   */
  public Rslt initObj()
  {
    RsltString rVal;
    Rslt res = new Rslt(true);

    boolean isSub = false;

    m_modeIsUpl = false;
    m_modeIsDel = false;
    m_modeIsEdit = false;
    m_isHandled = false;

    if(isOK())
     {
       m_isNewTstProb = m_sTools.checkVal("ProbType", "Test");
       String QNA = m_sTools.getStrVal("QNA");
       m_UID = m_sTools.getVal("UID");
       // Each test is skipped once a match is found: "RepProb" sets no mode, "UplProb" and
       // "DelFile" also mark the save as a draft, and anything unmatched fails the request.
       if(QNA.compareTo("RepProb")==0)
         m_isHandled = true;
       if((!m_isHandled)&&(QNA.compareTo("UplProb")==0))
        { m_isHandled = true;
          m_modeIsUpl = true; m_statIsDraft = true; }
       if((!m_isHandled)&&(QNA.compareTo("DelFile")==0))
         { m_isHandled = true;
           m_modeIsDel = true; m_statIsDraft = true; }
       if((!m_isHandled)&&(QNA.compareTo("EditProb")==0))
         { m_isHandled = true;
           m_modeIsEdit = true; }
       if(!m_isHandled)
         res.setInError("Unknown request '"+QNA+"'.");
     }

    if(res.isOK())
      if(m_modeIsUpl || m_modeIsDel || m_modeIsEdit)
        {
          // A status from the builder wins, and the request value is used only when that one is
          // empty.
          m_RepStat = m_trb.getVal("ProbStat");
          if(m_RepStat.length()<1)
            m_RepStat = getRepStat("ProbStat");
          TRStat prStatObj = new TRStat(m_RepStat);
          isSub = prStatObj.isSub();
          // When the status calls for the second edit stage, both markup strings are filled so the
          // page renders its fields read-only.
          m_modeIsEdit2 = prStatObj.nextEdit2(true);
          if(m_modeIsEdit2)
            { m_ro = " readonly=\"true\"";
              m_cRo = "class=\"ro\" "; }
        }
     if(res.isOK() && (m_modeIsDel))
       res = handleDelFile();
     // Deleting a file also saves the report, and the UID returned by handleSave replaces m_UID
     // for the steps that follow.
     if(res.isOK() && (m_modeIsDel || m_modeIsUpl))
      { rVal = handleSave(m_statIsDraft, isSub);
        res.checkRslt(rVal);
        m_UID = rVal; }
     if(res.isOK())
       res = handleEdit(m_modeIsEdit);
     if(res.isOK())
       res = prepTCex();
     if( res.notOK() )
       {
         res.addRsltAddInfo("TRObj.initObj() failed.");
       }
    return res;
  }

  /**
   * Fills m_tcExUid from the builder. For a new test report, m_tcExTitle is assembled from
   * database attributes of that UID; otherwise it is copied from the builder's TCExTitle value.
   */
  private Rslt prepTCex()
  {
    RsltString rVal;
    Rslt res = new Rslt(true);

    m_tcExUid = m_trb.getVal("TCExUID");
    if(m_isNewTstProb)
     {
       rVal = m_xDB.getAttrVal(m_tcExUid, "Cmpgn");
       // Each part is appended only if its lookup succeeded, so a campaign "C1" and title "Run 3"
       // give "C1: Run 3", and a failed campaign lookup leaves just the title.
       if(res.checkRslt(rVal))
         m_tcExTitle += rVal.getString() + ": ";
       rVal = m_xDB.getAttrVal(m_tcExUid, "Title");
       if(res.checkRslt(rVal))
         m_tcExTitle += rVal.getString();
     }
    else
     {
       m_tcExTitle = m_trb.getVal("TCExTitle");
     }

    if( res.notOK() )
       {
         res.addRsltAddInfo("TRObj.prepTCex() failed.");
       }
     return res;
  }

}

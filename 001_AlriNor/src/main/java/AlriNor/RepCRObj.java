/*
 * Handles CR report requests. initObj picks a mode from the QNA request parameter, then works out
 * the report status and whether fields are read-only. It then runs the file delete, the save and
 * the edit load in that fixed order. A save's returned UID replaces m_UID, so later steps and the
 * page refer to the saved report.
 */
package AlriNor;

import JalsaTix.CRRepStat;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RepCRObj extends CRRepObj
{
//------------------------------------------------------------------------------
   public RepCRObj (HttpServlet p_Srvl,
                   HttpServletRequest  p_Request,
                   QNDBacc2    p_dBAcc)
   {
      super(p_Srvl, p_Request, p_dBAcc);
      if (this.notOK()) addRsltAddFailInfo("RepCRObj", "RepCRObj", "", "");
    }
//------------------------------------------------------------------------------
// RETURNS Rslt
// OPERATION:
//   Loads the CR data for editing and logs the last author, if it is not
//   the current user.
//------------------------------------------------------------------------------
   private Rslt handleEdit ()
   {
      Rslt           res=new Rslt(true);
         RsltString     rVal;
         String         author, msg;
      // The CR data is loaded only when m_UID carries a valid result.
      if (res.checkRslt(m_UID)) 
      {
         res=m_crb.loadCRData(m_UID.getString());
      }
      if (res.isOK())
      {
         rVal=m_sTools.getVal("Author");
         author=rVal.getString();
         // When the form's Author differs from the current user, a message naming that author is
         // written to the CR's process log.
         if (m_User.compareTo(author)!=0)
         {
            msg=SFormatter.format(m_resBndl.getString("msgLastAuthorWas"), author);
            m_crb.appProcLogX(m_UID.getString(), msg);
         }
      }
      if (res.notOK()) res.addRsltAddInfo("CRObj.handleEdit() failed.");
      return res;
   }
//------------------------------------------------------------------------------
// RETURNS Rslt
// OPERATION:
//   Handles the incoming form.
//------------------------------------------------------------------------------
   public Rslt initObj ()
   {
      Rslt           res=new Rslt(true);
         RsltString     rVal;
         String         QNA;
         CRRepStat      statObj;
         boolean        isSub=false;
      // Flags are reset on each call, but m_statIsDraft is not reset here.
      m_modeIsUpl=m_modeIsDel=m_modeIsEdit=m_isHandled=false;
      if (this.isOK())
      {
         QNA=m_sTools.getStrVal("QNA");
         m_UID=m_sTools.getVal("UID");
         // Each later test is guarded by !m_isHandled, so only one branch applies. RepCR sets no
         // mode, so status, save and edit are all skipped.
         if      (QNA.compareTo("RepCR")==0)
         {
            m_isHandled=true;
         }
         if  (!m_isHandled  &&  QNA.compareTo("UplCR")==0)
         {
            m_isHandled=true;
            m_modeIsUpl=true;
            m_statIsDraft=true;
         }
         if  (!m_isHandled  &&  QNA.compareTo("DelFile")==0)
         {
            m_isHandled=true;
            m_modeIsDel=true;
            m_statIsDraft=true;
         }
         if  (!m_isHandled  &&  QNA.compareTo("EditCR")==0)
         {
            m_isHandled=true;
            m_modeIsEdit=true;
         }
         // Any other value, including an empty QNA, ends in an error such as "Unknown request ''".
         if (!m_isHandled) res.setInError("Unknown request '"+QNA+"'.");
      }
      if (res.isOK()  &&  (m_modeIsUpl || m_modeIsDel || m_modeIsEdit))
      {
         // The builder's CRStat is preferred, then the stored attribute, then the "dr" default.
         m_RepStat=m_crb.getVal("CRStat");
         if (m_RepStat.length()<1) m_RepStat=getRepStat("CRStat");
         statObj=new CRRepStat(m_RepStat);
         isSub=statObj.isSub();
         // When nextEdit2(true) is true, the read-only fragments are filled so the page renders
         // the fields locked.
         m_modeIsEdit2=statObj.nextEdit2(true);
         if (m_modeIsEdit2)
         {
            m_ro=" readonly=\"true\"";
            m_cRo="class=\"ro\" ";
         }
      }
      // The delete runs before the save, so the saved report no longer lists the removed file.
      if (res.isOK()  &&  m_modeIsDel)             res=handleDelFile();
      if (res.isOK()  &&  (m_modeIsDel || m_modeIsUpl))
      {
         // Upload and delete save as draft. The returned UID replaces m_UID, and checkRslt carries
         // any failure into res.
         rVal=handleSave(m_statIsDraft, isSub);
         res.checkRslt(rVal);
         m_UID=rVal;
      }
      if (res.isOK()  &&  m_modeIsEdit)            res=handleEdit();
      if (res.notOK()) res.addRsltAddInfo("CRObj.initObj() failed.");
      return res;
   }
}

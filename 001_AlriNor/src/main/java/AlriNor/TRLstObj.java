/*
 * Sets up the filter state for the TR list page. The constructor reads the supervisor and service
 * roles and applies the "SLS" mode defaults. prepare then registers the filter columns and narrows
 * them by role. Service users drop the assignment-group filter in all-mode, and service users who
 * are not supervisors otherwise use m_yGroup. Every other user is limited to reports they wrote,
 * with the author field read-only.
 */
package AlriNor;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class TRLstObj extends RTLstLstObj
{

  public boolean m_modeIsSLS = false;
  public boolean m_roleIsTRSup = false;
  public boolean m_roleIsTRSrvc = false;

  public TRLstObj(
    HttpServlet p_Srvl,
    HttpServletRequest p_Request,
    QNDBacc2 p_dBAcc)
  {
    super(p_Srvl, p_Request, p_dBAcc);
    initMe();
    if( notOK() )
      {
        addRsltAddFailInfo("TRLstObj", "TRLstObj", "", "" );
      }
  }


  private void initMe()
  {
    m_modeIsSLS = false;
    m_roleIsTRSup = m_uRTool.isTRSuper();
    m_roleIsTRSrvc = m_uRTool.isTRSrvc();
    m_roleIsSrvc = m_roleIsTRSrvc;

    // SLS mode forces all-records and m_modeIsWoCl, sets m_withAssign to "false" and sorts "aUp".
    // This runs after the base constructor, so these values take precedence over the ones it set.
    if(m_mode.compareTo("SLS") == 0)
     {
       m_modeIsAll = true;
       m_modeIsSLS = true;
       m_modeIsWoCl = true;
       m_withAssign = "false";
       m_srtMode = "aUp";
     }

  }

  public void prepare()
  {
    prepParam("Appl", "", "false");
    prepParam("Assignd", "", "false");
    prepParam("Author", "", "false");
    // CRNum and Ticket are the only columns registered with "true" as the third argument.
    prepParam("CRNum", "CmpCRNum", "true");
    prepParam("DateTime", "CmpDateTime", "false");
    prepParam("ExtID", "CmpExtID", "false");
    prepParam("IsCR", "", "false");
    prepParam("ProbClass", "", "false");
    prepParam("ProbStat", "", "false");
    prepParam("PSource", "", "false");
    prepParam("SoftRel", "CmpSoftRel", "false");
    prepParam("Ticket", "CmpTicket", "true");
    prepParam("Title", "CmpTitle", "false");

    if(m_roleIsTRSrvc)
     {
       if(m_modeIsAll)
         m_assGroup = "";
       else
         if(!m_roleIsTRSup)
           m_uGroup = m_yGroup;
     }
    else
     {
       m_paramMap.put("Author", m_User);
       // Author is the third prepParam call above (row index 2), so the index must follow any
       // reordering of those calls.
       m_paramLst.getRow(2)[1] = m_User;
       m_strRO = " readonly";
     }
  }

}

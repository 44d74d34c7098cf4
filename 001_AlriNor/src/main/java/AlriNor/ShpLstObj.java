/*
 * Sets up the filter state for the ShpDoc list page. The constructor reads the supervisor and
 * service roles, and prepare relies on those flags. prepare registers the filter columns and then
 * narrows them by role. Service users drop the assignment-group filter in all-mode, and service
 * users who are not supervisors otherwise get m_yGroup as their group. Every other user is pinned
 * to entries they wrote, with the author field read-only.
 */
package AlriNor;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ShpLstObj extends RTLstLstObj
{

  public boolean m_roleIsShpSup = false;
  public boolean m_roleIsShpSrvc = false;

  public ShpLstObj(
    HttpServlet p_Srvl,
    HttpServletRequest p_Request,
    QNDBacc2 p_dBAcc)
  {
    super(p_Srvl, p_Request, p_dBAcc);
    initMe();
    if( notOK() )
      {
        addRsltAddFailInfo("ShpLstObj", "ShpLstObj", "", "" );
      }
  }


  private void initMe()
  {
    m_roleIsShpSup = m_uRTool.isShpSuper();
    m_roleIsShpSrvc = m_uRTool.isShpSrvc();
    // The shared service flag follows the ShpDoc service role only, so supervisors without that
    // role are not treated as service.
    m_roleIsSrvc = m_roleIsShpSrvc;
  }

  public void prepare()
  {
    prepParam("Assignd", "", "false");
    prepParam("Author", "", "false");
    prepParam("Cmnt", "", "false");
    prepParam("DateTime", "CmpDateTime", "false");
    prepParam("Appl", "", "false");
    prepParam("ShipStat", "", "false");
    prepParam("ShipRel", "CmpShipRel", "false");
    prepParam("DateTimeShip", "CmpDateTimeShip", "false");

    if(m_roleIsShpSrvc)
     {
       if(m_modeIsAll)
         m_assGroup = "";
       else
         if(!m_roleIsShpSup)
           m_uGroup = m_yGroup;
     }
    else
     {
       m_paramMap.put("Author", m_User);
       // Author is the second prepParam call above (row index 1), so reordering those calls
       // changes which row this overwrites.
       m_paramLst.getRow(1)[1] = m_User;
       m_strRO = " readonly";
     }
  }

}

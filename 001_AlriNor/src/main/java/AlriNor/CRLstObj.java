/*
 * Builds a change-request list view. The constructor reads the user's change-request roles once
 * through m_uRTool. prepare then registers the list's filter parameters and uses those roles to
 * clear, narrow or lock some filters. prepare must therefore run after construction, because it
 * reads the flags that initMe sets.
 */
package AlriNor;

import com.valtevex.QNservices.QNDBacc2;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CRLstObj extends RTLstLstObj {

    public boolean m_modeIsSLS   = false;
     public boolean m_roleIsCRSup = false;
     public boolean m_roleIsCRSrvc = false;
     

    public CRLstObj ( HttpServlet p_Srvl, HttpServletRequest p_Request
                    , QNDBacc2 p_dBAcc          ) {
        super( p_Srvl, p_Request, p_dBAcc );
        initMe();
        if ( notOK() ) {
            addRsltAddFailInfo( "CRLstObj", "CRLstObj", "", "" );
        }
    }

    private void initMe() {
        m_roleIsCRSup = m_uRTool.isCRSuper();
        m_roleIsCRSrvc = m_uRTool.isCRSrvc();
        // The inherited service flag is set from the change-request service role, so it always
        // equals m_roleIsCRSrvc.
        m_roleIsSrvc = m_roleIsCRSrvc;
    }

    public void prepare () {

        prepParam( "Appl",     ""           , "false" );

        prepParam( "Assignd",  ""           , "false" );

        prepParam( "Author",   ""           , "false" );

        prepParam( "CRStat",   ""           , "false" );

        prepParam( "DateTime", "CmpDateTime", "false" );

        prepParam( "ExtID",    "CmpExtID"   , "true"  );

        prepParam( "SoftRel",  "CmpSoftRel" , "false" );

        prepParam( "Ticket",   "CmpTicket"  , "true"  );

        prepParam( "Title",    "CmpTitle"   , "false" );


        // Service staff in all-mode get an empty assignment-group filter. Other service staff who
        // are not supervisors have m_uGroup replaced by m_yGroup.
        if ( m_roleIsCRSrvc )  {
           if ( m_modeIsAll ) {
              m_assGroup = "";
           }
           else {
              if ( !m_roleIsCRSup ) {
                 m_uGroup = m_yGroup;
              }
           }
        }
        else {
           // Users without the service role get the Author filter forced to their own name, in
           // both m_paramMap and row 2 of m_paramLst, and the field is marked read-only.
           m_paramMap.put( "Author", m_User );
           m_paramLst.getRow( 2 )[1] = m_User;
           m_strRO = " readonly";
        }

    }

}

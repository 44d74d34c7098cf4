/*
 * Serves as the shared base for report form handlers. A subclass sets the mode flags, the UID and
 * the read-only fragments from the request, and calls init to supply the report builder and the
 * report JSP. The date, time, ticket and attached-file getters then read values from that builder,
 * falling back to the current clock or a counter when no value is stored. handleDelFile removes
 * one attached file named by request parameters. Every method that touches m_RepBld needs init to
 * have run first, because the builder stays null until then.
 */
package AlriNor;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.QNRepBld;

import java.util.ArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class RTRepObj extends JalsaTixObj
{
   /**
    * Subclasses set this to true for upload and delete. initMe does not reset it, so it keeps its
    * value until a subclass changes it.
    */
   public boolean      m_statIsDraft=false;
   public boolean      m_isHandled  =false;
   /**
    * initMe clears the first three flags but not m_modeIsEdit2, which starts false and is set only
    * by a subclass.
    */
   public boolean      m_modeIsUpl, m_modeIsDel, m_modeIsEdit, m_modeIsEdit2;
   /**
    * Empty until a subclass replaces it with the request's UID. getRepStat treats an empty string
    * as "no stored report".
    */
   public RsltString   m_UID=new RsltString();
   /**
    * Null until init is called.
    */
   public QNRepBld     m_RepBld;
/*
* This string contains the report status; the default is "dr".
*/
   public String       m_RepStat;
   public String       m_RepJSP="";
   /**
    * Attribute fragments inserted into form fields. They stay empty for editable fields, and a
    * subclass fills them to make the fields read-only.
    */
   public String       m_cRo, m_ro;
//------------------------------------------------------------------------------
   protected RTRepObj (HttpServlet p_Srvl,
                       HttpServletRequest p_Request,
                       QNDBacc2    p_dBAcc)
   {
      super(p_Srvl, p_Request, p_dBAcc);
      initMe();
      if (this.notOK()) addRsltAddFailInfo("RTRepObj", "RTRepObj", "", "");
   }
// ----------------------------------------------------------------------------
   public String getRepStat (String p_StatName)
   {
      // Falls back to "dr" when there is no UID or the attribute lookup fails.
      String      repStat="dr";
         RsltString  res;
         String      UID=m_UID.getString();
      if (UID.length()>0)
      {
         res=m_xDB.getAttrVal(UID, p_StatName);
         if (res.isOK()) repStat=res.getString();
      }
      return repStat;
   }
//------------------------------------------------------------------------------
   public String getDate ()
   {
      String date;
      // In upload or delete mode the date comes from the builder's stored values. Otherwise it is
      // today's ISO date, and getTime follows the same rule.
      if (m_modeIsUpl  ||  m_modeIsDel)
      {
         date=m_RepBld.getVal("Date");
      }
      else date=BTools.getNowISODate();
      return date;
   }
//------------------------------------------------------------------------------
   public String getDateTime ()
   {
      String dateTime=m_RepBld.getVal("DateTime");
      // An empty stored value falls back to the current timestamp with seconds.
      if (dateTime.length()<1) dateTime=BTools.getNowISODateTimeSec();
      return dateTime;
   }
//------------------------------------------------------------------------------
   public ArrayList<String> getFileRows ()
   {
      ArrayList<String>    outLst=new ArrayList<String>();
         RsltTable            fileTbl;
         int                  i, x;
         String[]             row;
         String               deleteEnd, deleteSep, deleteStart, descStart,
                              rowStart, targetStart, typeStart;
         String               line;

      // Per row, row[0] forms the upload subfolder and the delete id, and row[5] the file name in
      // the link path. row[1] fills the type attribute, row[3] gives the link text and the delete
      // name, and row[6] gives the description.
      fileTbl=m_RepBld.getAppFileData();
      if (fileTbl.isOK())
      {
            x=fileTbl.getRowNum();
            rowStart=    "<tr><td valign=\"center\" align=\"left\" width=\"550pt\"><p><a href=\"Upload/";
            typeStart=   "\" type=\"";
            targetStart= "\" target=\"_blank\">";

            descStart=   "</a></p><p>"+m_resBndl.getString("lblDesc")+
                         ":</p><input class=\"ro\" type=\"text\" size=\"82\" value=\"";
            deleteStart= "\" readonly/></td><td valign=\"center\" align=\"middle\">"+
                         "<input type=\"button\" style=\"width:120px\" onclick=\"doDelete('";
            deleteSep=   "', '";
            // m_RepJSP becomes the third argument of the page's doDelete call. It is empty if init
            // was never called.
            deleteEnd=   "', '"+m_RepJSP+"');\" value=\""+m_resBndl.getString("blblDel")+
                         "\"/></td></tr>";
            for (i=0; i<x; i++)
            {
               row=fileTbl.getRow(i);
               // The delete name is HTML-decoded, then backslashes are escaped before quotes, then
               // it is HTML-encoded again for the attribute. For example, O'Neil\x becomes
               // O\'Neil\\x. Escaping quotes first would double the backslash that was just added.
               line=rowStart+row[0]+"/"+row[5]+
                    typeStart+SFormatter.encodeHTML(row[1])+
                    targetStart+row[3]+
                    descStart+row[6]+
                    deleteStart+row[0]+deleteSep+
                    SFormatter.encodeHTML(SFormatter.decodeHTML(row[3]).replace("\\", "\\\\").replace("'", "\\'"))+deleteEnd; 
               outLst.add(line);
            }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
   public RsltString getTicket ()
   {
      RsltString  rVal;
         String      sVal=m_RepBld.getVal("Ticket");
      // A stored ticket is reused. Otherwise a value is taken from getIncrCounter on column
      // PRCount of table Counters.
      if (sVal.length()>0)
      {
         rVal=new RsltString();
         rVal.setString(sVal);
      }
      else
      {
         rVal=m_dBAcc.m_DB.getIncrCounter ("Counters", "PRCount");
      }
      return rVal;
   }
//------------------------------------------------------------------------------
   public String getTime ()
   {
      String time;
      if (m_modeIsUpl  ||  m_modeIsDel)
      {
         time=m_RepBld.getVal("Time");
      }
      else time=BTools.getNowISOTime();
      return time;
   }
//------------------------------------------------------------------------------
// RETURNS Rslt
// OPERATION:
//   This method provides the handling of a file's delete. The file is
//   removed via the report builder.
//------------------------------------------------------------------------------
   protected Rslt handleDelFile ()
   {
      Rslt        res=new Rslt(true);
         RsltString  fileName;
         RsltString  fileUID;

      // DelName appears only in the failure message, and DelUID selects the file to delete.
      fileName=m_sTools.getVal("DelName");
      fileUID=m_sTools.getVal("DelUID");
      res=m_RepBld.deleteFile(fileUID.getString());
      // Failure messages are appended in order, the specific one first and then the method marker.
      if (res.notOK()) res.addRsltAddInfo ("Failed to remove file '"+fileName.getString()+
                                           "' ("+fileUID.getString()+").");
      if (res.notOK()) res.addRsltAddInfo ("RTRepObj.handleDelFile() failed.");
      return res;
   }
//------------------------------------------------------------------------------
// RETURNS nothing
// OPERATION:
//   Sets the class variables to their defaults.
//------------------------------------------------------------------------------
   private void initMe ()
   {
     m_isHandled=false;
     m_modeIsDel=m_modeIsEdit=m_modeIsUpl=false;
     m_cRo= m_ro= "";
     // Matches the default that getRepStat returns.
     m_RepStat="dr";
   }
//------------------------------------------------------------------------------
// RETURNS nothing
// OPERATION:
//   Sets the report builder and the report JSP. 
//------------------------------------------------------------------------------
   protected void init (QNRepBld  p_RepBld,
                        String    p_RepJSP)
   {
      // Must run before any method that reads m_RepBld.
      m_RepBld=p_RepBld;
      m_RepJSP=p_RepJSP;
   }
}

package AlriNor;

import JalsaTix.RTDataList;
import JalsaTix.UserRoleTool;

import com.valtevex.Basics.RsltLst;
import com.valtevex.Basics.RsltTable;
import com.valtevex.QNservices.QNDBacc2;
import com.valtevex.QNservices.UserTool;

import java.util.ArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * The class JalsaTixObj is the root object for a lot of the objects in the
 * <code>AlriNor</code>-package. It instantiates the user-tool and the
 * user-role-tool and it delivers frequently needed methods.
 *
 */

public class JalsaTixObj extends RTIFObj
{
   public  boolean      m_roleIsSrvc;
   public  String       m_mode, m_yGroup;
   public  UserTool     m_uTool;
   public  UserRoleTool m_uRTool;
//------------------------------------------------------------------------------
   public JalsaTixObj (HttpServlet       p_Srvl,
                      HttpServletRequest  p_Request,
                      QNDBacc2          p_dBAcc)
   {
      // The superclass constructor must run first: initMe relies on m_dBAcc, m_xDB, m_User,
      // m_sTools and m_Request, which the code here reads but never sets.
      super(p_Srvl, p_Request, p_dBAcc);
      initMe(p_Request);
      // The failure note is added only after initMe, so the status covers both the superclass
      // setup and the tools created here.
      if (this.notOK()) addRsltAddFailInfo("JalsaTixObj", "JalsaTixObj", "", "");
   }
//------------------------------------------------------------------------------
   private void initMe (HttpServletRequest p_Request)
   {
      m_roleIsSrvc=false;
      m_yGroup="";
      // m_uTool has to exist before the group lookup two lines below uses it.
      m_uTool=new UserTool (m_dBAcc.m_DB);
      m_uRTool=new UserRoleTool(p_Request, m_xDB);
      m_yGroup=m_uTool.getGroupForUser(m_User);
      m_mode=m_sTools.getStrVal("Mode");
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with <code>Applications</code> as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getApplLstOpts()
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RsltTable   rTbl;
      int         i, x;
      String      val;
      // This and the other table-based option builders use only the first column of each row, as
      // both the option value and its text. If the lookup fails they return an empty list, never
      // null.
      rTbl=m_uTool.getApplLst();
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with applications as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getApplOpts4User()
   {
      ArrayList<String> outLst=new ArrayList<String>();
         String[] colNames={"Prod"};
         String   tableName="UserProds";
         String   appx="WHERE Name = ?";
      RsltTable   rTbl;
      int         i, x;
      String      val;
      // The current user name is the bound value for the placeholder, so only the products listed
      // for that user are returned.
      rTbl=m_dBAcc.m_DB.select(tableName, colNames, appx, m_User);
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with business analysts as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getBALstOpts()
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RsltTable   rTbl;
      int         i, x;
      String      val;
      // The "ba" argument selects the user list handed to getUserLst. getDevLstOpts passes "dev"
      // in the same way.
      rTbl=m_uTool.getUserLst("ba");
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with branch names.
 *
 * @return an array list with branch names
 */
   public ArrayList<String> getBranchLst()
   {
      ArrayList<String> outLst=new ArrayList<String>();
         String[] colNames={"Val"};
         String   tableName="DataLst";
         // Unlike its neighbours, this returns bare values rather than option tags, so callers can
         // build their own markup.
         String   appx=" WHERE Name = 'DevBranch'";
      RsltTable   rTbl;
      int         i, x;
      String      val;
      rTbl=m_dBAcc.m_DB.select(tableName, colNames, appx);
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add(val);
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with external CR-source-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getCRExtSourceOpts()
   {
      return getDataLstAsOpts("CRExtSource.lst");
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with external-technical CR-status-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getCRExtStatOpts()
   {
      return getDataLstAsOpts("CRExtStat.lst");
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with CR-type-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getCRTypeOpts()
   {
      return getDataLstAsOpts("CRType.lst");
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list on basis of a data list as option-
 * strings with selected values.
 *
 * @param p_DataLstName the name for the data list
 * <dl><dt><b>Requires: </b></dt>
 *     <dd><code>p_DataLstName</code> is not <code>NULL</code>.
 *     </dd></dl>
 * @return an array list with options-strings
 */
   public ArrayList<String> getDataLstAsOpts(String p_DataLstName)
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RTDataList  rdl=new RTDataList(m_Request);
      ArrayList<String>  lst;
      int         i, x;
      // There is no status check here: the list from getLst is used directly, and its size sets
      // the number of options.
      lst=rdl.getLst(p_DataLstName);
      x=lst.size();
      for (i=0; i<x; i++)
      {
         outLst.add("<option value=\""+lst.get(i)+"\">"+lst.get(i)+"</option>");
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with developer namen as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getDevLstOpts()
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RsltTable   rTbl;
      int         i, x;
      String      val;
      rTbl=m_uTool.getUserLst("dev");
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with text references for external 
 * sources as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getExtTRSrcOpts()
   {
      return getDataLstAsOpts("ExtTRSrc.lst");
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list on basis of a data list as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getFixSectionsOpts()
   {
      // This uses a property list, so option value and shown text can differ, unlike the data-list
      // builders.
      return getPropLstAsOpts("FixSections.lst");
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list on basis of a property list as option-
 * strings; the first column is the value, the second the text.
 *
 * @param p_DataLstName the name for the property list
 * @return an array list with options-strings
 */
   public ArrayList<String> getPropLstAsOpts(String p_DataLstName)
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RTDataList  rdl=new RTDataList(m_Request);
      RsltLst<String[]>   lst;
      int         i, x;
      String[]    row;
      // Every row must hold at least two entries: row[0] is the value and row[1] is the text. For
      // example, {"A", "Alpha"} gives <option value="A">Alpha</option>.
      lst=rdl.getPropLst(p_DataLstName);
      x=lst.size();
      for (i=0; i<x; i++)
      {
         row=lst.get(i);
         outLst.add("<option value=\""+row[0]+"\">"+row[1]+"</option>");
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with services of a service-group as option-
 * strings with selected values.
 *
 * @param p_Group the service group
 * @return an array list with options-strings
 */
   public ArrayList<String> getSrvcLstOpts(String p_Group)
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RsltTable   rTbl;
      int         i, x;
      String      val;
      rTbl=m_uTool.getSrvcLst(p_Group);
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with users' group-names as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getUGroupLstOpts()
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RsltTable   rTbl;
      int         i, x;
      String      val;
      rTbl=m_uTool.getUGroupLst();
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with user names as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getUserLstOpts()
   {
      ArrayList<String> outLst=new ArrayList<String>();
      RsltTable   rTbl;
      int         i, x;
      String      val;
      rTbl=m_uTool.getUserLst();
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
//------------------------------------------------------------------------------
/**
 * Returns an array list with system names as option-
 * strings with selected values.
 *
 * @return an array list with options-strings
 */
   public ArrayList<String> getSysOpts()
   {
      ArrayList<String> outLst=new ArrayList<String>();
         String[] colNames={"Name"};
         String   tableName="Systems";
         // BINARY makes the sort follow byte order and respect case, so "Zeta" comes before
         // "alpha".
         String   appx=" ORDER BY BINARY Name";
      RsltTable   rTbl;
      int         i, x;
      String      val;
      rTbl=m_dBAcc.m_DB.select(tableName, colNames, appx);
      if (rTbl.isOK())
      {
         x=rTbl.size();
         for (i=0; i<x; i++)
         {
            val=rTbl.getCell(0, i);
            outLst.add("<option value=\""+val+"\">"+val+"</option>");
         }
      }
      return outLst;
   }
}

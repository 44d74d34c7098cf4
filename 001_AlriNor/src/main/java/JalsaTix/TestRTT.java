/*
 * Command-line check that connects to a database, builds an XMLDB on it and runs a fixed series of
 * UserSrvcTool queries, printing each returned string followed by any error messages. The shared
 * Rslt in main moves to the next step only when checkRslt accepts the object just built.
 * issueErrors prints nothing for OK results, so output shows only query strings unless something
 * fails.
 */
package JalsaTix;

import com.valtevex.Basics.IRslt;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLDB.XMLDB;

import java.util.ArrayList;

public class TestRTT {

  public static void main(String[] args) {
    Rslt res = new Rslt(true);
    DBacc2 db = new DBacc2("QNdata","localhost","QANuser","DB_PASSWORD");
    // When checkRslt returns false the remaining steps are skipped, yet issueErrors and db.close
    // below still run.
    if (res.checkRslt(db)) { // 1. DB-Connection and create XMLDB
      XMLDB xDB = new XMLDB(db,"localhost");
      if (res.checkRslt(xDB)) {
        testUserTool1(xDB);
      }
    }
    issueErrors(res);
    db.close();
  }
  
  static void testUserTool1(XMLDB xDB) {
    UserSrvcTool ut = new UserSrvcTool(xDB);
    // Errors from building the tool are printed, and the queries below run either way.
    issueErrors(ut);
    RsltString rs = ut.getAss4NewCR();
    System.out.println(rs.getString());
    issueErrors(rs);
    System.out.println("");
    System.out.println("getByRoleApplRel");
    rs = ut.getByRoleApplRel("sp", "ba", "WITA", ""); 
    System.out.println(rs.getString());
    issueErrors(rs);
    System.out.println("");
    System.out.println("getByRoleApplRel");
    rs = ut.getByRoleApplRel("sp", "ba", "BL-Wneu", ""); 
    System.out.println(rs.getString());
    issueErrors(rs);
    System.out.println("");
    System.out.println("getByRoleApplRel, 1.250");
    // This call and the next differ only in the fourth argument, so their printed outputs can be
    // compared side by side.
    rs = ut.getByRoleApplRel("co", "dev", "BL-Wneu Entwicklung", "01.250");
    System.out.println(rs.getString());
    issueErrors(rs);
    System.out.println("");
    System.out.println("getByRoleApplRel, 1.100");
    rs = ut.getByRoleApplRel("co", "dev", "BL-Wneu Entwicklung", "01.100"); 
    System.out.println(rs.getString());
    issueErrors(rs);
    System.out.println("");
    System.out.println("getAss4NewTR, 1.100");
    rs = ut.getAss4NewTR("BL-Wneu Entwicklung", "01.100.01");
    System.out.println(rs.getString());
    issueErrors(rs);
    System.out.println("");
    System.out.println("getAss4NewTR, 1.250");
    rs = ut.getAss4NewTR("BL-Wneu Entwicklung", "01.250-33"); 
    System.out.println(rs.getString()); 
    issueErrors(rs); 
  }
  
  /**
   * Prints nothing for an OK result; otherwise lists each additional message, then the status
   * label indexed by the status value.
   */
  static void issueErrors(IRslt p_Rslt) {
    if (p_Rslt.notOK()) {
      ArrayList<String> addInfo = p_Rslt.getRsltAddInfo();
      System.out.println("Messages:");
      int x = addInfo.size();
      for (int i = 0; i < x; i++) {
        System.out.println(addInfo.get(i));
      }
      System.out.println("Status: " + RsltStatVal.label[p_Rslt.getRsltStatVal()]);
    } 
  }
}

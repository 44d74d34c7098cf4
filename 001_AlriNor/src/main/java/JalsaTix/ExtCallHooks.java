/*
 * Receives status-change events for a document through statChg and reports a failed result to
 * standard output, one line at a time through issueLine.
 */
package JalsaTix;

import com.valtevex.Basics.IRslt;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.QNservices.QNDocManSrvc;

import java.util.ArrayList;

public class ExtCallHooks {
	private QNDocManSrvc m_docSrvc;

	public ExtCallHooks(QNDocManSrvc p_docSrvc) {
		m_docSrvc = p_docSrvc;
	}

	  void statChg(
	        String p_UID, // UID of QANDoc related to the Change Event
	        String p_statVal, // QANDocStatVal of the Change Event
	        String p_addVal) { // additional Value of the Event
	    // The result starts in the OK state; only a failing result gets this method's name added
	    // as context before issueIfErrors prints it.
	    Rslt res = new Rslt(true); // result
		if (res.notOK()) {
			res.addRsltAddInfo("ExtCallHooks.statChg()");
		}
		issueIfErrors(res);
	}

	public void issueIfErrors(IRslt res)
   {
     // An OK result prints nothing; otherwise the heading, each additional message and the status
     // label follow in that order.
     if (res.notOK())
     {
       issueLine("ExtCallHooks: execution failed.");

       ArrayList<String> addInfo = res.getRsltAddInfo();
       issueLine("Error Messages:");
       int x = addInfo.size();
       for (int i = 0; i < x; i++) {
         issueLine(addInfo.get(i));
       }
       // The status value indexes RsltStatVal.label directly, so it must lie within that array's
       // bounds.
       issueLine("Status: " + RsltStatVal.label[res.getRsltStatVal()]);
     }
   }

	public void issueLine(String p_msg)
   {
     System.out.println(p_msg);
   }
}

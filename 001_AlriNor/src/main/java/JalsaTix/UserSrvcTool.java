package JalsaTix;

import com.valtevex.Basics.RsltString;
import com.valtevex.QNservices.UserTool;
import com.valtevex.XMLDB.XMLDB;

/**
 * Chooses assignees by trying role/default lookups in a fixed order and keeping the first result
 * that is OK.
 */
public class UserSrvcTool extends UserTool {

	public XMLDB				m_xDB; 

	/**       
	 *  Constructor 
	 */
	public UserSrvcTool(XMLDB p_xDB) {
		super(p_xDB.m_DB);			
	}     // Constructor

	/**
	 * getAss4NewCR ... considers Supervisors only
	 */
	public RsltString getAss4NewCR() {

		RsltString res = getSuper4CR();

		return res;
	}   // getAss4NewCR

	/**
	 * getAss4NewTR ... considers only Dev, restricted by Appl and Rel
	 */
	public RsltString getAss4NewTR(String p_Prod, String p_Rel) {

		RsltString res = getSuper4TR(p_Prod, p_Rel);

		return res;
	}
	
	/**
	 * getAss4ReoCR ... considers Supervisors only
	 */
	public RsltString getAss4ReoCR() {
		
		RsltString res = getSuper4CR();

		return res;
	} // getAss4ReoCR

	/**
	 * getAss4ReoTR ... considers only Dev, restricted by Appl and Rel
	 */
	public RsltString getAss4ReoTR(String p_Prod, String p_Rel) {

		RsltString res = getSuper4TR(p_Prod, p_Rel);

		return res;
	} //  getAss4ReoTR 
	
	/**
	 * getSuper4CR ... considers Supervisors with BA default first
	 */
	public RsltString getSuper4CR() {

		// Order matters: a supervisor marked dba is tried first, then a supervisor with ba, then
		// any supervisor.
		RsltString res = getDefaultByRole("sp", "dba"); 
		if (res.notOK()) {
			res = getDefaultByRole("sp", "ba"); 
		}
		if (res.notOK()) {
			res = getByRole("sp"); 
		}
		
		return res;
	} // getSuper4CR
	
	/**
	 * getSuper4Dpl ... considers Dpl and Supervisors only
	 */
	public RsltString getSuper4Dpl() {

		// A supervisor marked ddpl is tried first, then any supervisor.
		RsltString res = getDefaultByRole("sp", "ddpl"); 
		if (res.notOK()) {
			res = getByRole("sp"); 
		}

		return res;
	}   // getSuper4Dpl

	/**
	 * getSuper4Prod ... considers Prod and Supervisors only
	 */
	public RsltString getSuper4Prod() {

		RsltString res = getDefaultByRole("sp", "dprod"); 
		if (res.notOK()) {
			res = getByRole("sp"); 
		}

		return res;
	}   // getSuper4Prod
	
	/**
	 * getSuper4SysTst ... considers SysTst and Supervisors only
	 */
	public RsltString getSuper4SysTst() {

		RsltString res = getDefaultByRole("sp", "dsysTst"); 
		if (res.notOK()) {
			res = getByRole("sp"); 
		}

		return res;
	}   // getSuper4SysTst
	
	/**
	 * getSuper4TR...  default dev, where primary is Appl + Rel
	 */
	public RsltString getSuper4TR(String p_Prod, String p_Rel) {

		// Tries product plus release first, then product only, then the role default, then any
		// holder of the role.
		RsltString res = getDefaultByRoleProd("sp", "ddev", p_Prod, p_Rel); 
		
		return res;
	} 
	
	/**
	 * Returns Assignee for rejected CR
	 */
	public RsltString getAssgn4CRRej(String p_Author) {
		RsltString rStr = getDefaultByRole("sp", "dba");
		
		return rStr;
	} // getAssgn4CRRej

	/**
	 * Returns Assignee for rejected Shipping Doc
	 */
	public RsltString getAssgn4ShpRej(String p_Author) {
		RsltString rStr = new RsltString("");
		
		return rStr;
	} // getAssgn4ShpRej

	/**
	 * Returns Assignee for rejected TR
	 */
	public RsltString getAssgn4TRRej(String p_Author, String p_Prod, String p_Rel) {
		RsltString rStr = getDefaultByRoleProd("sp", "ddev", p_Prod, p_Rel);
		
		return rStr;
	} // getAssgn4TRRej

	/**
	 * getDefaultByRoleProd ... assigns within p_Appl and p_Rel among default for role; 
	 * or default for role or one member that has this role
	 */
	public RsltString getDefaultByRoleProd(String p_Role1, String p_Def, String p_Appl, String p_Rel) { 
		// Tries the most specific match first; each later step runs only when the earlier one is
		// notOK.
		RsltString rStr = getByRoleApplRel(p_Role1, p_Def, p_Appl, p_Rel);
		if (rStr.notOK()) {
			rStr = getByRoleAppl(p_Role1, p_Def, p_Appl);
		}
		if (rStr.notOK()) {
			rStr = getDefaultByRole(p_Role1, p_Def); 
		}
		if (rStr.notOK()) {
			rStr = getByRole(p_Role1);
		}
		// Failure info is added only when all four lookups fail; the result of the last attempt is
		// returned.
		if (rStr.notOK()) {
			rStr.addRsltAddFailInfo("UserSrvcTool", "getDefaultByRoleProd", 
					                " for " + p_Role1 + ", " + p_Def
					                + ", " + p_Appl + ", " + p_Rel, "");
		}
		
		return rStr;

	} // getDefaultByRole Prod Appl Rel
	
} // class

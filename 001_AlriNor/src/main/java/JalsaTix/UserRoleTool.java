package JalsaTix;

import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.QNservices.UserTool;
import com.valtevex.XMLDB.XMLDB;

import javax.servlet.http.HttpServletRequest;

public class UserRoleTool extends UserTool {

	public XMLDB				m_xDB;
	public String 			m_user;
	public HttpServletRequest m_Request; 
	
	public boolean m_roleIsClient = false;

	public boolean m_roleIsAdm    = false;
	public boolean m_roleIsBA     = false;
	public boolean m_roleIsCoo    = false; 
	public boolean m_roleIsDev    = false;
	public boolean m_roleIsDpl    = false;
	public boolean m_roleIsProd   = false;
	public boolean m_roleIsSup    = false;
	public boolean m_roleIsSysTst = false;
	public boolean m_roleIsTst    = false;	

	public boolean m_roleIsSrvc   = false;

	public boolean m_roleIsDflt   = false;

	/**       
	 *  Constructor 
	 */
	public UserRoleTool(HttpServletRequest p_Request, XMLDB p_xDB) {
		super(p_xDB.m_DB); 

		m_xDB 	  = p_xDB;
		m_Request = p_Request; 

		// init() reads m_Request, so it must run after m_Request is assigned above.
		init();
		setRsltStat(p_xDB);
	}     // Constructor
	
	/**
	 *  Can user assign CR to personal?
	 */
	public boolean canAssgnCR() {
		boolean isTrue = false;
		
		isTrue    = m_roleIsBA;
		isTrue   |= m_roleIsDev;
		isTrue   |= m_roleIsDpl;
		isTrue   |= m_roleIsTst;
		
		return isTrue;
	}
	
	/**
	 *  Can user assign Issue to personal?
	 */
	public boolean canAssgnIss() {
		boolean isTrue = false;
		
		isTrue = m_roleIsBA;
		isTrue |= m_roleIsDev;
		isTrue |= m_roleIsDpl;
		isTrue |= m_roleIsTst;
		
		return isTrue;
	}

	/**
	 * Can user assign TR to personal?
	 */
	public boolean canAssgnTR() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsDev;
		isTrue  |= m_roleIsDpl;
		isTrue  |= m_roleIsTst;
		
		return isTrue;
	} // canAssgnTR

	/**
	 * Can user assign TR to personal as Test coordinator?
	 */
	public boolean canAssTstTR() {
		boolean isTrue = false;
		
		isTrue = isTstCoo();
		
		return isTrue;
	}
	
	/**
	 * Can user change Delegated value to 1?
	 */
	public boolean canDelNewCR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue = p_isYours;
		isTrue |= isCRSuper();
		
		return isTrue;
	} // canDelNewCR
	
	/**
	 * Can user change Delegated value to 1?
	 */
	public boolean canDelNewTR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue = p_isYours;
		isTrue |= isTRSuper();
		
		return isTrue;
	} // canDelNewTR

	/**
	 * Can user change Delegated value to 1?
	 */
	public boolean canDelShp(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue  = p_isYours;
		isTrue &= isDplSuper();
		
		return isTrue;
	} // canDelShp

	/**
	 * Can user edit Fix Values?
	 */
	public boolean canEditFix(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  |= isTRCoo();
		
		return isTrue;
	} // canEditFix

	/**
	 *  Can user execute Test TR?
	 */
	public boolean canExTstTR (boolean p_isYours) { 
		boolean isTrue = false;

		isTrue   = p_isYours;
		isTrue  &= isTstSrvc();

		return isTrue;
	} // canExTstTR 
	
	/**
	 *  Can user manage CR's?
	 */
	public boolean canManCR() {
		boolean isTrue = false;
		
		isTrue = isCRSuper();
		
		return isTrue;
	}
	/**
	 *  Can user manage Fix's?
	 */
	public boolean canManFix() {
		boolean isTrue = false;
		
		isTrue = isFixSuper();
		
		return isTrue;
	}
	/**
	 *  Can user manage Issue's?
	 */
	public boolean canManIss() {
		boolean isTrue = false;
		
		isTrue = isIssSuper();
		
		return isTrue;
	}

	/**
	 * Can user manage ShpDoc ?
	 */
	public boolean canManShpDoc() {
		boolean isTrue = false;
		
		isTrue = isShpSuper();
		
		return isTrue;
	}

	/**
	 * Can user manage TR ?
	 */
	public boolean canManTR() {
		boolean isTrue = false;
		
		isTrue = isTRSuper();
		
		return isTrue;
	} // canManTR

	/**
	 * Can user manage CR ?
	 */
	public boolean canMngCR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  |= isCRCoo();
		
		return isTrue;
	} // canMngCR

	/**
	 * Can user manage Ship ?
	 */
	public boolean canMngShpDoc(boolean p_isInYourGroup) {
		boolean isTrue = false;
		
		isTrue   = p_isInYourGroup;
		isTrue  |= isShpCoo();
		
		return isTrue;
	} // canMngShpDoc

	/**
	 * Can user manage TR ?
	 */
	public boolean canMngTR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  |= isTRCoo();
		
		return isTrue;
	} // canMngTR

	/**
	 * Can user process CR ?
	 */
	public boolean canProcCR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  |= isCRCoo();
		
		return isTrue;
	} // canProcCR

	/**
	 * Can user process Ship ?
	 */
	public boolean canProcShp(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  &= m_roleIsDpl;
		
		return isTrue;
	} // canProcShp

	/**
	 * Can user process TR ?
	 */
	public boolean canProcTR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		
		return isTrue;
	} // canProcTR
	
	/**
	 * Can user process Ship in production?
	 */
	public boolean canProdShp(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  &= m_roleIsProd;
		
		return isTrue;
	} // canProdShp

	/**
	 * Can user reject CR ?
	 */
	public boolean canRejCR() {
		boolean isTrue = false;
		
		isTrue = isCRCoo();
		
		return isTrue;
	} // canRejCR

	/**
	 * Can user reject TR ?
	 */
	public boolean canRejTR() {
		boolean isTrue = false;
		
		isTrue = isTRCoo();
		
		return isTrue;
	} // canRejTR

	/**
	 * Can user process (set Draft) CR ?
	 */
	public boolean canSetDraftCR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue  |= isCRSuper();
		
		return isTrue;
	} // canSetDraftCR

	/**
	 * Can user process (set Draft) TR ?
	 */
	public boolean canSetDraftTR(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue  |= isTRSuper();
		
		return isTrue;
	} // canSetDraftTR

	/**
	 * Can user SetFixTst ?
	 */
	public boolean canSetFixTst() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsDev;
		isTrue  |= m_roleIsDpl;
		isTrue  |= m_roleIsTst;
		
		return isTrue;
	} // canSetFixTst

	/**
	 * Can user ship TR ?
	 */
	public boolean canShipTR() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsDpl;
		
		return isTrue;
	} // canShipTR

	/**
	 * Can user test Ship ?
	 */
	public boolean canTstShp(boolean p_isYours) {
		boolean isTrue = false;
		
		isTrue   = p_isYours;
		isTrue  &= m_roleIsSysTst;
		
		return isTrue;
	} // canTstShp

	/**
	 * Can user view all CR's ?
	 */
	public boolean canVAllCR() {
		boolean isTrue = false;
		
		isTrue    = m_roleIsBA;
		isTrue   |= m_roleIsDev;
		isTrue   |= m_roleIsTst;
		isTrue   |= m_roleIsDpl;
		
		return isTrue;
	}
	
	/**
	 * Can user view all Fix's ?
	 */
	public boolean canVAllFix() {
		boolean isTrue = false;
		
		isTrue    = m_roleIsTst;
		isTrue   |= m_roleIsDev;
		isTrue   |= m_roleIsDpl;
		
		return isTrue;
	}
	
	/**
	 * Can user view all Issues ?
	 */
	public boolean canVAllIss() {
		boolean isTrue = false;
		
		isTrue  = m_roleIsTst;
		isTrue |= m_roleIsDev;
		isTrue |= m_roleIsDpl;
		isTrue |= m_roleIsBA;
		
		return isTrue;
	}
	
	/**
	 * Can user view all TR's ?
	 */
	public boolean canVAllTR() {
		boolean isTrue = false;
		
		isTrue    = m_roleIsTst;
		isTrue   |= m_roleIsDev;
		isTrue   |= m_roleIsDpl;
		
		return isTrue;
	}	
	
	/**
	 * Does the document belong to personal group?
	 */ 
	public boolean docIsInYourGroup (String p_UID, String p_Group) {

		boolean   iiyg  = false;  
		RsltTable rTbl   = null;
		String   aUser  = "";
		String   grp    = "";

		// (1) get record; quotes in the UID are doubled for the SQL literal
		String tableName = "Attrib";
		String uid       = (p_UID == null) ? null : p_UID.replace("'", "''");
		String appx      = " WHERE Name = 'Assignd' AND UIDpNode = '" + uid + "'";
		String [] colNames = {"Value"};

		rTbl = m_xDB.m_DB.select(tableName, colNames, appx);
		if (rTbl.isOK()) {

			// (2) get assigned user
			aUser = rTbl.getCell(0, 0);   

			// (3) get group for user
			grp   = getGroupForUser(aUser);

			// (4) compare
			if (grp.compareTo(p_Group) == 0) {
				iiyg = true;
			}
		}	

		return iiyg;
	}
	/**
	 * Initializes Role Tool!
	 */
	@SuppressWarnings("static-access")	
	protected void init() {

		// Per the servlet API this is null when the request is not authenticated.
		m_user = m_Request.getRemoteUser();

		// * invisible role "cl" has precedence - search for it first!
		if (m_Request.isUserInRole("cl"))  { m_roleIsClient = true; }
		else {
			if (m_Request.isUserInRole("adm"))    {m_roleIsAdm    = true;}
			if (m_Request.isUserInRole("ba"))     {m_roleIsBA     = true;}
			if (m_Request.isUserInRole("co"))     {m_roleIsCoo    = true;} 
			if (m_Request.isUserInRole("dev"))    {m_roleIsDev    = true;}
			if (m_Request.isUserInRole("dpl"))    {m_roleIsDpl    = true;}                             
			// Any of lvl1, lvl2 or lvl3 sets the same single flag; which level matched is not
			// kept.
			if (m_Request.isUserInRole("lvl1"))   {m_roleIsSrvc   = true;}
			if (m_Request.isUserInRole("lvl2"))   {m_roleIsSrvc   = true;}
			if (m_Request.isUserInRole("lvl3"))   {m_roleIsSrvc   = true;}              
			if (m_Request.isUserInRole("prod"))   {m_roleIsProd   = true;}                             
			if (m_Request.isUserInRole("sp"))     {m_roleIsSup    = true;}
			if (m_Request.isUserInRole("sysTst")) {m_roleIsSysTst = true;} // Ship and Deploy test
			if (m_Request.isUserInRole("tst"))    {m_roleIsTst    = true;}
		}

	} // init

	/**
	 * Can user coordinate CR?
	 */
	public boolean isCRCoo() {
		boolean isTrue = false;

		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsSup;		
		isTrue |= m_roleIsCoo;
		// BA is mandatory: the result is (adm or sp or co) and ba, e.g. sp without ba gives false.
		isTrue &= m_roleIsBA;

		return isTrue;

	}  // isCRCoo
	
	/**
	 * Is the CR in user's group (always true for a CR Super)?
	 */ 
	public boolean isCRInYGrp(String p_DocUID) {
		boolean   isTrue  = false; 

		// A CR super skips the database lookup entirely.
		if (isCRSuper()) {
			isTrue = true;
		} else {
			isTrue = isInYGrp(p_DocUID);
		}

		return isTrue;
	}  // isCRInYGrp
	
	/**
	 *  isCRSrvc ... is user in CR-group?
	 */
	public boolean isCRSrvc() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsTst;
		isTrue  |= m_roleIsDev;
		isTrue  |= m_roleIsDpl;
		isTrue  |= m_roleIsBA;
		
		return isTrue;
	}
	
	/**
	 *  Is user CR super (Admin or Supervisor)?      
	 */
	public boolean isCRSuper() {	
		boolean isTrue = false;  
		
		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsSup;		
		// Same pattern without co: (adm or sp) and ba.
		isTrue &= m_roleIsBA;

		return isTrue;
	}
	
	/**
	 * Is user a Deploy service member?
	 */
	public boolean isDplSrvc() {
		boolean isTrue = false;
		
		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsDpl;
		
		return isTrue;
	} // isDplSrvc

	/**
	 * Is user a Deploy Super?
	 */
	public boolean isDplSuper() {
		boolean isTrue = false;
		
		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsSup;		
		// (adm or sp) and dpl; dpl alone or adm alone gives false.
		isTrue &= m_roleIsDpl;
		
		return isTrue;
	} // isDplSuper

	/**
	 *  Is user Fix service?       
	 */
	public boolean isFixSrvc () {
		boolean isTrue = false;

		isTrue = m_roleIsDev;		

		return isTrue;
	}
	
	/**
	 *  Is user Fix super?      
	 */
	public boolean isFixSuper() {
		boolean isTrue = false;

		isTrue   = m_roleIsTst;
		isTrue  |= m_roleIsDev;
		// (tst or dev) and (sp or adm); e.g. adm alone gives false.
		isTrue  &= m_roleIsSup || m_roleIsAdm;	

		return isTrue;
	}
	
	/**
	 *  Is the document in user's group?      
	 */
	public boolean isInYGrp(String p_DocUID) {
		boolean isTrue   = false; 
		String  uGroup   = ""; 

		// (1) get group for user
		uGroup = this.getGroupForUser(m_Request.getRemoteUser()); 

		// (2) compare with group of document's assignee
		isTrue = docIsInYourGroup(p_DocUID, uGroup);

		return isTrue;
	}  // isInYGrp

	/**
	 *  Is user Issue super?       
	 */
	public boolean isIssSuper () {
		boolean isTrue = false;

		isTrue   = m_roleIsSup;
		isTrue  |= m_roleIsAdm;	

		return isTrue;
	}

	/**
	 * Can user coordinate Shippment?
	 */
	public boolean isShpCoo() {
		boolean isTrue = false;

		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsSup;		
		isTrue |= m_roleIsCoo;
		// (adm or sp or co) and dpl.
		isTrue &= m_roleIsDpl;

		return isTrue;

	}  // isShpCoo
	
	/**
	 *  Is user Shp super?      
	 */
	public boolean isShpSuper() {
		boolean isTrue = false;

		isTrue  = m_roleIsDpl;
		isTrue &= m_roleIsSup || m_roleIsAdm;	

		return isTrue;
	}
	
	/**
	 * Is user a Ship service member?
	 */
	public boolean isShpSrvc() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsDpl;
		isTrue  |= m_roleIsProd;	
		isTrue  |= m_roleIsSysTst;	
		
		return isTrue;
	} // isShpSrvc
	
	/**
	 * Can user coordinate TR?
	 */
	public boolean isTRCoo() {
		boolean isTrue = false;

		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsSup;		
		isTrue |= m_roleIsCoo;
		// (adm or sp or co) and dev.
		isTrue &= m_roleIsDev;

		return isTrue;

	}  // isTRCoo

	/**
	 * Is user a TR service member?
	 */
	public boolean isTRSrvc() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsDev;
		isTrue  |= m_roleIsBA;
		isTrue  |= m_roleIsTst;
		isTrue  |= m_roleIsDpl;
		
		return isTrue;
	} // isTRSrvc
	
	/**
	 *  Is user TR super (Admin or Supervisor)?      
	 */
	public boolean isTRSuper() {
		boolean isTrue = false;

		isTrue   = m_roleIsTst;
		isTrue  |= m_roleIsDev;		
		isTrue  |= m_roleIsDpl;
		// Any of tst, dev or dpl, combined with sp or adm; e.g. dev with sp gives true, sp alone
		// gives false.
		isTrue  &= m_roleIsSup || m_roleIsAdm;	

		return isTrue;
	} 
	
	/**
	 * Can user coordinate Test Cases?
	 */
	public boolean isTstCoo() {
		boolean isTrue = false;

		isTrue = m_roleIsAdm;
		isTrue |= m_roleIsSup;		
		isTrue |= m_roleIsCoo;
		isTrue &= m_roleIsTst;
		// After this step the result equals m_roleIsTst; the adm, sp and co flags do not change
		// it.
		isTrue |= m_roleIsTst;

		return isTrue;

	}  // isTstCoo
	
	/**
	 *  Is user Test Cases service member?       
	 */
	public boolean isTstSrvc() {
		boolean isTrue = false;
		
		isTrue   = m_roleIsTst;
		isTrue  |= m_roleIsDev;		
		isTrue  |= m_roleIsDpl;
		
		return isTrue;
	}
		
	/**
	 *  Is user Test Cases super?      
	 */
	public boolean isTstSuper() {
		boolean isTrue = false;

		isTrue   = m_roleIsSup;
		isTrue  |= m_roleIsAdm;	
		// (sp or adm) and tst.
		isTrue  &= m_roleIsTst;

		return isTrue;
	}
	
	/**
	 *  Is the TR in user's group (always true for a TR Super)?     
	 */
	public boolean isTRInYGrp(String p_DocUID) {
		boolean isTrue   = false; 

		// A TR super skips the database lookup entirely.
		if (isTRSuper()) {
			isTrue = true;
		} else {
			isTrue = isInYGrp(p_DocUID);
		}
		
		return isTrue;
	}  // isTRInYGrp
	
	/**
	 * Is the document (CR, ...) yours?
	 * @param p_DocUID
	 * @return true if document is assigned to user
	 */
	public boolean isYours(String p_DocUID) { 
		
		boolean        isTrue = false;  
		RsltString    rAssignee; 

		// (1) get assigned				
		rAssignee = m_xDB.getAttrVal(p_DocUID, "Assignd");

		// (2) check - has to be user name (never default)
		if (m_user.compareTo(rAssignee.getString()) == 0) {

			isTrue = true;
		}            

		return isTrue;
	} // isYours

} // class

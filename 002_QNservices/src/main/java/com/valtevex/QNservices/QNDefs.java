/*
 * Holds the string constants, plus one enum, that the service code uses as role codes, table and
 * column names, log types, view actions, XML element and attribute names, DTD file names, status
 * codes and HTML fragments. Every field is a public static final String set from a literal, or
 * from a join of literals for c_HTMLHead. So each field is a compile-time constant that Java
 * copies into every class that reads it, and changing a value means rebuilding those classes too.
 * The class keeps no state and has no methods, so there is no call order to respect. Some groups
 * reuse the same text, as noted where it happens.
 */
package com.valtevex.QNservices;

public class QNDefs
{
     // Access priviledges
    public static final String  c_RoleSuper = "sp";
    /**
     * Role codes are short strings, and three of them match status codes below. c_RoleProd
     * ("prod"), c_RoleSysTst ("sysTst") and c_RoleClient ("cl") carry the same text as c_StatProd,
     * c_StatSysTest and c_StatClosed. A bare string therefore cannot show which list it came from.
     */
    public static final String  c_RoleAdmin = "adm";
    public static final String  c_RoleDBA = "dba";
    public static final String  c_RoleLvl1 = "lvl1";
    public static final String  c_RoleLvl2 = "lvl2";
    public static final String  c_RoleLvl3 = "lvl3";
    public static final String  c_RoleDev = "dev";
    public static final String  c_RoleDDev = "ddev";
    public static final String  c_RoleTest = "tst";
    public static final String  c_RoleDTst = "dtst";
    public static final String  c_RoleSysTst = "sysTst";
    public static final String  c_RoleDSysTst = "dsysTst";
    public static final String  c_RoleProd = "prod";
    public static final String  c_RoleDProd = "dprod";
    public static final String  c_RoleClient = "cl";
    public static final String  c_RoleDpl = "dpl";
    public static final String  c_RoleDDpl = "ddpl";
    public static final String  c_RoleBA = "ba";
    public static final String  c_RoleCo  = "co";

    // Tables
    public static final String  c_TblUsers = "Users";
    public static final String  c_TblProds = "Prods";
    public static final String  c_TblUGroups = "UGroups";
    public static final String  c_TblUserRoles = "UserRoles";
    public static final String  c_TblUserProds = "UserProds";

    // Columns
    public static final String c_ColRole = "Role";
    /**
     * c_ColName and c_ColRel hold the same text as c_AttrName and c_AttrRel below. They are still
     * separate constants, so changing a column name leaves the XML attribute name unchanged, and
     * the reverse.
     */
    public static final String c_ColName = "Name";
    public static final String c_ColUGroup = "UGroup";
    public static final String c_ColMail = "Mail";
    public static final String c_ColProd = "Prod";
    public static final String c_ColRel = "Rel";

    // Log entry type
    public static final String c_LogTypeEdit = "ed";
    /**
     * Log entry type codes are two letters each.
     */
    public static final String c_LogTypeAdmin = "ad";

    // Doc definitions
    public enum QNDocType { CR, Iss, TR, Fix, ShpDoc }      // Document types
    /**
     * Most view action names put "View" before the document type's short form. c_QNAViewShp
     * instead spells out "ViewShpDoc", the same text as c_NodeShpDoc and the ShpDoc value of
     * QNDocType.
     */
    public static final String  c_QNAViewCR = "ViewCR";
    public static final String  c_QNAViewIss = "ViewIss";
    public static final String  c_QNAViewTR = "ViewTR";
    public static final String  c_QNAViewShp = "ViewShpDoc";
    public static final String  c_QNAIssShp = "IssShp";
   
    // Tags for XML schema
    public static final String  c_NodeDesc = "Desc";
    public static final String  c_NodeObserv = "Observ";
    public static final String  c_NodeExpctd = "Expctd";
    /**
     * c_NodeFix holds "Fix", the same text that name() returns for QNDocType.Fix.
     */
    public static final String  c_NodeFix = "Fix";
    public static final String  c_NodeCmpgn = "Cmpgn";
    public static final String  c_NodeLogEntry = "LogEntry";
    // CR attributes 
    public static final String  c_AttrDescr = "Descr";
    /**
     * XML names are case-sensitive, so the attribute values must match the stored documents
     * exactly. Several values differ from their constant names, so search the data for the value,
     * not the constant.
     */
    public static final String  c_AttrAppl = "Appl";
    public static final String  c_AttrCRNum = "CRNum";
    public static final String  c_AttrDateTime = "DateTime";
    public static final String  c_AttrAuthor = "Author";
    public static final String  c_AttrAssignd = "Assignd";
    public static final String  c_AttrPrio = "Prio";
    /**
     * c_AttrBrnch holds the full word "Branch".
     */
    public static final String  c_AttrBrnch = "Branch";
    public static final String  c_AttrCmnt = "Cmnt";
    public static final String  c_AttrUseCase = "UseCase";
    public static final String  c_AttrProj = "Proj";
    public static final String  c_AttrSoftRel = "SoftRel";
    public static final String  c_AttrNStat = "NStat";
    public static final String  c_AttrFctn = "Fctn";
    public static final String  c_AttrRel = "Rel";
    public static final String  c_AttrPath = "Path";
    /**
     * c_AttrSect holds the full word "Section".
     */
    public static final String  c_AttrSect = "Section";
    public static final String  c_AttrCRStat = "CRStat";
    public static final String  c_AttrCRProcStat = "CRProcStat";
    public static final String  c_AttrIsCR = "IsCR";
    public static final String  c_AttrDateTimeShip = "DateTimeShip";
    public static final String  c_AttrEstDate = "EstDate";
    public static final String  c_AttrFixTstSys = "FixTstSys";
    public static final String  c_AttrFixTstDate = "FixTstDate";
    public static final String  c_AttrFixStat = "FixStat";
    public static final String  c_AttrShipRel = "ShipRel";
    public static final String  c_AttrExtSrc = "ExtSrc";
    // Issue attributes
    public static final String  c_AttrTitle = "Title";
    public static final String  c_AttrProbClass = "ProbClass";
    public static final String  c_AttrProbCode = "ProbCode";
    public static final String  c_AttrPSource = "PSource";
    public static final String  c_AttrReqstr = "Reqstr";
    public static final String  c_AttrExtID = "ExtID";

    public static final String  c_AttrTstSys = "TstSys";
    public static final String  c_AttrExtDT = "ExtDT";
    public static final String  c_AttrIssStat = "IssStat";
    public static final String  c_AttrIssProcStat = "IssProcStat";
    /**
     * The shipment status attributes use "Ship" in their text, although the constant names use
     * "Shp".
     */
    public static final String  c_AttrShpStat = "ShipStat";
    public static final String  c_AttrShpProcStat = "ShipProcStat";
    /**
     * QNDoc.updateTRRef reads this attribute from the database for each referenced report. It
     * copies the value onto the matching RefProbRep node only when the lookup result passes its
     * check.
     */
    public static final String  c_AttrProbStat = "ProbStat";
    public static final String  c_AttrProbProcStat = "ProbProcStat";
    public static final String  c_AttrSrcSrv = "SrcSrv";
    /**
     * c_AttrCType holds the full word "ContentType".
     */
    public static final String  c_AttrCType = "ContentType";
    public static final String  c_AttrTName = "TName";
    // Common attributes
    public static final String  c_AttrUID = "UID";
    public static final String  c_AttrTicket = "Ticket";
    /**
     * c_AttrName has the same text as c_ColName.
     */
    public static final String  c_AttrName = "Name";
    public static final String  c_AttrLbl = "Label";
    /**
     * QNDoc.updateTRRef reads this attribute on each RefProbRep node. It passes the attribute's
     * string to the database as the UID whose ProbStat it fetches.
     */
    public static final String  c_AttrRefUID = "RefUID";
    public static final String  c_AttrIssType = "IssType";
    public static final String  c_AttrIssNum = "IssNum";
    
    
    // Common nodes
    public static final String  c_NodeURProd = "UserRegProd";
    /**
     * c_NodeURProd holds "UserRegProd", which is not the text its constant name suggests.
     */
    public static final String  c_NodeUserRegD = "UserRegData";
    public static final String  c_NodeWDYD = "WDYD";
    // Issue Specific log nodes
    public static final String  c_NodeTxt = "Text";
    public static final String  c_NodeExtTxt = "ExtTxt";
    // CR Specific log nodes and attributes
    public static final String  c_NodeTestReq = "TestReq";
    public static final String  c_NodeFixLst = "FixLst";
    public static final String  c_NodeRefFix = "RefFix";
    public static final String  c_NodeRefTCEx = "RefTCEx";
    /**
     * QNDoc.updateTRRef gathers these elements with getSubNodes under the loaded document node. It
     * then visits them in list order, from index 0 to size minus one.
     */
    public static final String  c_NodeRefProbRep = "RefProbRep";
    // Technical report Specific log nodes
    public static final String  c_NodeFileUp = "FileUpload";
    public static final String  c_NodeProcLog = "ProcLog";
    /**
     * c_NodeCRReport holds "ChgReq" and c_NodeTechReport holds "ProbReport", so neither value
     * repeats its constant name.
     */
    public static final String  c_NodeCRReport = "ChgReq";
    // Entries for reports
    public static final String  c_NodeFixEnt = "FixEntry";
    public static final String  c_NodeFixImp = "FixImp";
    public static final String  c_NodeSolEntry = "SolEntry";
    public static final String  c_NodeTC = "TestCase";
    public static final String  c_NodeTCSet = "TCSet";
    public static final String  c_NodeTCExec = "TCExec";
    public static final String  c_NodeIssReport = "IssReport";
    public static final String  c_NodeTechReport = "ProbReport";
    // Shipment document nodes
    public static final String  c_NodeShpDoc = "ShpDoc";
    public static final String  c_NodeShpLst = "ShpLst";
    public static final String  c_NodeShpFixEnt = "ShpFixEntry";
    public static final String  c_NodeShpFixRef = "ShpFixRef";
    public static final String  c_NodeShpPRRef = "ShpPRRef";

     // Report templates
     public static final String  c_IssRepDTD = "QN.IssReportV01.dtd";
     /**
      * The DTD constants hold bare file names with no directory, so the code that opens them
      * decides where they are looked up.
      */
     public static final String  c_TechRepDTD = "QN.TechReportV01.dtd";
     public static final String  c_CRRepDTD = "QN.CRReportV01.dtd";
     public static final String  c_FixDTD = "QN.FixV01.dtd";
     public static final String  c_ShpLstDTD = "QN.ShpDocV01.dtd";
     public static final String  c_TCExecDTD = "QN.TCExecV01.dtd";
     public static final String  c_UserRegDTD = "QN.UserRegV01.dtd";
     /**
      * c_PhrGenBy ends in a space so that a name can be appended straight after it.
      */
     public static final String  c_PhrGenBy = "Generated by ";

     // Processing status
      // generic
     public static final String  c_StatNew = "new";
     /**
      * The generic, IR and CR status codes share one pool of short strings. Every value in these
      * three groups differs from all the others, so a status string maps back to exactly one
      * status constant.
      */
     public static final String  c_StatDraft = "dr";
     public static final String  c_StatReOpen = "re";
     public static final String  c_StatClosed = "cl";
     public static final String  c_StatCont = "cont";
     public static final String  c_StatR4Rev = "rr";
     public static final String  c_StatRev = "rv";
     public static final String  c_StatCmntReq = "cr";
     public static final String  c_StatRespGiven = "rg";
     public static final String  c_StatEval = "ev";
     public static final String  c_StatRej = "rj";
     public static final String  c_StatSub = "sb";
      // IR
     public static final String  c_StatAssgnd = "as";
     public static final String  c_StatAssgndTst = "at";
     public static final String  c_StatEsti = "es";
     public static final String  c_StatR4Tst = "rt";
     public static final String  c_StatR4Dpl = "rDpl";
     public static final String  c_StatR4Ship = "rs";
     public static final String  c_StatWaitFx = "wf";
     public static final String  c_StatTst = "ts";
     public static final String  c_StatTstFail = "tf";
     public static final String  c_StatBeta = "beta";
     public static final String  c_StatProd = "prod";
     public static final String  c_StatNoRepro = "nr";
     public static final String  c_StatFixn = "fx";
     public static final String  c_StatFixd = "fd";
     public static final String  c_StatShp = "sh";
     public static final String  c_StatDoubl = "du";
     public static final String  c_StatBld = "bd";
     public static final String  c_StatCustTst = "ct";
      // CR
     public static final String  c_StatCfNR = "CfNR";
     /**
      * The CR status codes are mostly mixed case, such as "CfNR" and "rSysTst". Most generic and
      * IR codes are all lower case, with "rDpl" as one exception.
      */
     public static final String  c_StatReqCfNR = "rCfNR";
     /**
      * c_StatSysTest holds "sysTst", the same text as c_RoleSysTst.
      */
     public static final String  c_StatSysTest = "sysTst";
     public static final String  c_StatEstSub = "estSub";
     public static final String  c_StatBaWai = "baWai";
     public static final String  c_StatBaWaiOrd = "baWaiOrd";
     public static final String  c_StatRProd = "rProd";
     public static final String  c_StatPostP = "postP";
     public static final String  c_StatRSysTst = "rSysTst";
     
     // System user name
     public static final String c_UserSys = "(system)";

     // HTML result message fragments
     public static final String  c_HTMLMsgRepOKHead = "<p id=\"RsltOK\">";
     /**
      * Each result head opens a paragraph with a fixed id and leaves it open, and c_HTMLMsgTail
      * closes it. A message is built as head, then text, then tail. For example,
      * c_HTMLMsgRepOKHead + "saved" + c_HTMLMsgTail gives a paragraph with id RsltOK that holds
      * "saved".
      */
     public static final String  c_HTMLMsgUIDHead = "<p id=\"UID\">";
     public static final String  c_HTMLMsgRepFailHead = "<p id=\"RsltFailed\">";
     public static final String  c_HTMLMsgMsgHead = "<p id=\"RsltMsg\">";
     public static final String  c_HTMLMsgTail = "</p>";
     /**
      * c_HTMLHead joins an HTML 4.01 Transitional doctype and an opening html tag, with no head or
      * body element. c_HTMLTail closes only the html element, so all page content goes between the
      * two. Because the join uses only literals, c_HTMLHead is still a single compile-time
      * constant.
      */
     public static final String  c_HTMLHead = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + "<html>";
     public static final String  c_HTMLTail = "</html>";

     // Relative path to uploaded (report related) files
    public static final String  c_RMFilePath = "Upload";
}

/*
 * Reads and updates one stored XML document (a problem report by default, or a change request,
 * issue report or shipping document) through the inherited m_xDB bridge. The constructor picks
 * which attribute names the status, process-status and number methods use. Most setters write one
 * attribute and then append a ProcLog child, so the change is recorded in the document. The fix
 * methods walk the document's RefFix children, follow each RefUID to the referenced document, and
 * keep both nodes' FixStat in step. Errors build up in the returned Rslt objects through checkRslt
 * rather than being thrown.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltLst;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.Basics.SetList;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLDB.XMLDB;

public class QNDocManSrvc extends QNxDBbridge {

	/**
	 * Defaults fit a problem report; initMe overrides them for three other type names, and any
	 * other name keeps them.
	 */
	public QNDefs.QNDocType m_DocType = QNDefs.QNDocType.TR;        
	private DBacc2           m_DB;
	/**
	 * Name of the status attribute read by docIsInStat and getDocStat, and written by setDocStatX
	 * and submitDoc; it is public, so callers can change it.
	 */
	public String            m_StatAttr = "ProbStat";
	private String           m_ProcStatAttr = "ProbProcStat";
	/**
	 * Attribute read by getDocNum; initMe sets it empty for ShpDoc.
	 */
	private String           m_DocNumAttr = "Ticket";
	private String           m_ViewTag = "ViewTR";
	

	/**
	 * initMe runs after super, and initMe calls compareTo on p_DocType, so a null type throws
	 * NullPointerException.
	 */
	public QNDocManSrvc(DBacc2 p_DBAcc, String p_DocType){
		super(p_DBAcc);
		initMe(p_DocType);
		m_DB = m_xDB.m_DB;
	}

	public QNDocManSrvc(XMLDB p_xDB, String p_DocType){
		super(p_xDB);
		initMe(p_DocType);
		m_DB = m_xDB.m_DB;
	}


	/**
	 * Author, title and text are HTML-encoded before storage; the empty ExtID and ExtDT make
	 * addLog2NodeX skip those two attributes.
	 */
	public Rslt addLog(String p_DocUID, String p_Author, String p_Title, String p_Txt){
		return addLogX(p_DocUID, SFormatter.encodeHTML(p_Author), SFormatter.encodeHTML(p_Title), 
				SFormatter.encodeHTML(p_Txt), "", "");
	}

	/**
	 * Fills the given node only when res.checkRslt accepts it. p_ExtID and p_ExtDT must be
	 * non-null because length() is called on them, and an empty value omits the attribute.
	 */
	public Rslt  addLog2NodeX(RsltXMLNode p_node, String p_Author, String p_Title, String p_Txt, 
			String p_ExtID, String p_ExtDT){
		Rslt res = new Rslt(true);
		if(res.checkRslt(p_node)){
			String dt = BTools.getNowISODateTimeSec();
			
			p_node.addAttribute("Author", p_Author);
			p_node.addAttribute("DateTime", dt);
			p_node.addAttribute("Title", p_Title);
			if(p_ExtID.length() > 0){
				p_node.addAttribute("ExtID", p_ExtID);
			}
			if(p_ExtDT.length() > 0){
				p_node.addAttribute("ExtDT", p_ExtDT);
			}
			
			p_node.appTxt(p_Txt);			
		}
		return res;

	}

	/**
	 * Builds a standalone LogEntry element, fills it, and appends it under the document; unlike
	 * addLog, the values are stored exactly as given.
	 */
	public Rslt addLogX(String p_DocUID, String p_Author, String p_Title, String p_Txt, 
			String p_ExtID, String p_ExtDT){
		RsltXMLDoc xDoc = new RsltXMLDoc("",  "LogEntry");
		RsltXMLNode tNode = xDoc.getTopNode();		
		Rslt res = addLog2NodeX(tNode, p_Author, p_Title, p_Txt, p_ExtID, p_ExtDT);
		if(res.isOK()){
			res = m_xDB.appSubTree(p_DocUID, tNode, true);
		}
		if(res.notOK()){
			res.addRsltAddInfo("addLogX(...) failed.");
		}
		return res;
	}

	public RsltString add2SolDoc(String p_UID, RsltXMLNode p_Node){
		RsltString res = m_xDB.appSubTree(p_UID, p_Node, true);
		return res;
	}


	/**
	 * Takes the next value of the PRCount counter and writes it to the fixed attribute Ticket,
	 * whatever the document type. The number is returned even when the write fails, with that
	 * failure recorded in the result.
	 */
	public RsltString addTicket(String p_DocUID){
		RsltString ticket = m_xDB.m_DB.getIncrCounter("Counters", "PRCount");
		if(ticket.isOK()){
			ticket.checkRslt(m_xDB.setAttrVal(p_DocUID, "Ticket", ticket.getString()));
		}
		return ticket;
	}

	/**
	 * The RefFix entries appended here are the ones setFixStatX and setFixShp walk later.
	 */
	public Rslt appFxDocRef(String p_DocUID, String p_UID, String p_FixStat, String p_Title){
		RsltXMLDoc xDoc = new RsltXMLDoc("",  "RefFix");
		RsltXMLNode tNode = xDoc.getTopNode();
		tNode.addAttribute("RefUID", p_UID);
		tNode.addAttribute("Title", p_Title);
		tNode.addAttribute("FixStat", p_FixStat);
		Rslt res = m_xDB.appSubTree(p_DocUID, tNode, true);
		return res;
	}	

	/**
	 * When this service is not OK, nothing is appended and the freshly built Rslt is returned.
	 */
	public Rslt appProcLogX(String p_DocUID, String p_Txt){
		Rslt res = new Rslt();
		if(isOK()){
			RsltXMLDoc xDoc = new RsltXMLDoc("",  "ProcLog");
			RsltXMLNode tNode = xDoc.getTopNode();
			tNode.addAttribute("DateTime", BTools.getNowISODateTimeSec());
			tNode.appTxt(p_Txt);
			res = m_xDB.appSubTree(p_DocUID, tNode, true);
		}
		return res;		
	}


	/**
	 * Same as the two-argument form, but also records the assignee and the new status on the log
	 * entry.
	 */
	public Rslt appProcLogX(String p_DocUID, String p_Txt, String p_NewStat, String p_Assgn){
		Rslt res = new Rslt();
		if(isOK()){
			RsltXMLDoc xDoc = new RsltXMLDoc("",  "ProcLog");
			RsltXMLNode tNode = xDoc.getTopNode();
			tNode.addAttribute("Assignd", p_Assgn);
			tNode.addAttribute("DateTime", BTools.getNowISODateTimeSec());
			tNode.addAttribute("NStat", p_NewStat);			
			tNode.appTxt(p_Txt);
			res = m_xDB.appSubTree(p_DocUID, tNode, true);
		}
		return res;
	}

	public Rslt chkDoc(String p_UID){
		Rslt res = m_xDB.chkDoc(p_UID);
		return res;
	}


	/**
	 * When the service is not OK, the result is built from this service's own state and nothing is
	 * deleted.
	 */
	public Rslt delete(String p_DocUID){
		Rslt res;
		if(isOK()){
			res = m_xDB.deleteXML(p_DocUID);
		}
		else{
			res = new Rslt(this);
		}
		return res;
	}


	/**
	 * Exact, case-sensitive comparison of the status attribute; the lookup result is not checked
	 * before getString is called.
	 */
	public boolean docIsInStat(String p_UID, String p_Stat){
		RsltString res = m_xDB.getAttrVal(p_UID, m_StatAttr);
		boolean isInStat = (res.getString().compareTo(p_Stat) == 0);
		return isInStat;
	}
	

	public RsltString getAppl(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Appl");
		return res;
	}
	
	public RsltString getAssignee(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Assignd");
		return res;
	}


	public RsltString getAuthor(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Author");
		return res;
	}
	

	public RsltString getExtID(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "ExtID");
		return res;
	}


	public RsltString getFctn(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Fctn");
		return res;
	}

	public RsltString getIssStat(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "IssStat");
		return res;
	}


	/**
	 * Reads the same Assignd attribute as getAssignee, but adds failure info when the read fails.
	 */
	public RsltString getOwner(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Assignd");
		if(res.notOK()){
			res.addRsltAddInfo("QNDocMan:getOwner() failed.");
		}
		return res;
	}

	public RsltString getDocNum(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, m_DocNumAttr);
		return res;
	}


	public RsltString getDocStat(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, m_StatAttr);
		return res;
	}

	/**
	 * Reads any status attribute given by name, in place of m_StatAttr.
	 */
	public RsltString getDocStat(String p_DocUID, String p_StatAttr){
		RsltString res = m_xDB.getAttrVal(p_DocUID, p_StatAttr);
		return res;
	}


	public RsltString getDocProcStat(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, m_ProcStatAttr);
		return res;
	}


	public RsltString getEstDate(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "EstDate");
		return res;
	}	

	public RsltString getReqstr(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Reqstr");
		return res;
	}	


	public RsltString getSoftRelease(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "SoftRel");
		return res;
	}	


	public RsltString getTRAppl(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Appl");
		return res;
	}

	public RsltString getTicket(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Ticket");
		return res;
	}

	public RsltString getTitle(String p_DocUID){
		RsltString res = m_xDB.getAttrVal(p_DocUID, "Title");
		return res;
	}


	/**
	 * Collects the RefUID of every RefProbRep child of p_UID, in list order; for example, three
	 * children give three UIDs. x stays -1 when the child lookup fails, which shows in the failure
	 * info.
	 */
	public RsltLst<String> getTrUIDList4Fix(String p_UID){
		RsltLst<String> rLst = new RsltLst();
		int x = -1;
		SetList refLst = m_xDB.getUIDLstByParent("RefProbRep", p_UID);
		if(rLst.checkRslt(refLst, true)){
			x = refLst.size();
			for(int i=0; i<x; i++){
				String aUID = refLst.get(i);
				String rUID = m_xDB.getAttrVal(aUID, "RefUID").getString();
				rLst.addVal(rUID);
			}
		}
		if(rLst.notOK()){
			rLst.addRsltAddFailInfo("QNDocManSrvc", "getTrUIDList4Fix", "", "x = " + x);
		}
		return rLst;
	}

	public String getViewTag(){
		return m_ViewTag;
	}
	
	/**
	 * Searches ProbReport nodes for Ticket equal to p_seqNum, using a single name/value row. The
	 * first match is returned; with no match the result is put in error.
	 */
	public RsltString getUID4Ticket(String p_seqNum){
		RsltString res = new RsltString();

		Rslt2DArray attrLst = new Rslt2DArray(2, 1);
		String [] row = new String[2];
		row[0] = "Ticket";
		row[1] = p_seqNum;
		attrLst.add(row);

		SetList lstUID = m_xDB.getNodesByAttr("ProbReport", attrLst);
		if(lstUID.size() < 1){
			res.addRsltAddInfo(lstUID);
			res.setInError("Ticket '" + p_seqNum + "' not found.");
		}
		else{
			res.setString(lstUID.get(0));
		}
		return res;	
	}
	
	/**
	 * Matching is exact. Any name other than ChgReq, IssReport or ShpDoc keeps the field defaults.
	 */
	private void initMe(String p_DocType){
		if(p_DocType.compareTo("ChgReq") == 0){
			m_DocType = QNDefs.QNDocType.CR;
			m_StatAttr = "CRStat";
			m_ProcStatAttr = "CRProcStat";
			m_DocNumAttr = "Ticket";
			m_ViewTag = "ViewCR";			
		}
		else if(p_DocType.compareTo("IssReport") == 0){
			m_DocType = QNDefs.QNDocType.Iss;
			m_StatAttr = "IssStat";
			m_ProcStatAttr = "IssProcStat";
			m_DocNumAttr = "IssNum";
			m_ViewTag = "ViewIss";			
		}
		else if(p_DocType.compareTo("ShpDoc") == 0){
			m_DocType = QNDefs.QNDocType.ShpDoc;
			m_StatAttr = "ShipStat";
			m_ProcStatAttr = "ShipProcStat";
			m_DocNumAttr = "";
			m_ViewTag = "ViewShpDoc";			
		}
	}



	/**
	 * Writes the process status only; no log entry is appended.
	 */
	public Rslt setDocProcStat(String p_DocUID, String p_NewStat){
		Rslt res = m_xDB.setAttrVal(p_DocUID, m_ProcStatAttr, p_NewStat);
		return res;
	}


	/**
	 * The ProcLog entry, with the new status and assignee, is appended only after the status write
	 * succeeded.
	 */
	public Rslt setDocStatX(String p_DocUID, String p_NewStat, String p_Assgn, String p_Msg){
		Rslt res = m_xDB.setAttrVal(p_DocUID, m_StatAttr, p_NewStat);
		if(res.isOK()){
			res = appProcLogX(p_DocUID, p_Msg, p_NewStat, p_Assgn);
		}
		return res;
	}
		
	/**
	 * Both writes are tried regardless of the first outcome; the second result is merged into the
	 * first.
	 */
	public Rslt setCRX(String p_DocUID, String p_IsCR, String p_CRNum){
		Rslt res = m_xDB.setAttrVal(p_DocUID, "IsCR", p_IsCR);
		res.checkRslt(m_xDB.setAttrVal(p_DocUID, "CRNum", p_CRNum));
		return res;
	}	

	/**
	 * checkRslt here belongs to the service, so a failed write is also recorded in this service's
	 * state before the log step is skipped.
	 */
	public Rslt setEstX(String p_DocUID, String p_EstDate, String p_Msg){
		Rslt res = m_xDB.setAttrVal(p_DocUID, "EstDate", p_EstDate);
		if(checkRslt(res)){
			res = appProcLogX(p_DocUID, p_Msg);
		}
		return res;
	}

	/**
	 * Replaces the document's ExtTxt child: only the first one found is deleted, then a new node
	 * with the text and both external attributes is appended.
	 */
	public Rslt	setExtTxt(String p_DocUID, String p_Txt, String p_ExtID, String p_ExtDT){
		Rslt res = new Rslt(true);
		SetList uidLst = m_xDB.getUIDLstByParent("ExtTxt", p_DocUID);
		if(res.checkRslt(uidLst, true)){
			if(uidLst.size() > 0){
				String uid = uidLst.getString(0);
				res.checkRslt(m_xDB.deleteNode(uid));
			}
			RsltXMLNode xNode = new RsltXMLNode("ExtTxt");
			xNode.setText(p_Txt);
			xNode.addAttribute("ExtID", p_ExtID);
			xNode.addAttribute("ExtDT", p_ExtDT);
			res.checkRslt(m_xDB.appSubTree(p_DocUID, xNode, false));
		}
		return res;
	}

	/**
	 * For each RefFix entry whose referenced document has FixStat equal to p_OldStat, both that
	 * document and the entry get p_NewStat. For example, with old ip and new tf, fixes at ip move
	 * to tf and others are untouched. A log entry follows only if something changed.
	 */
	public Rslt setFixStatX(String p_DocUID, String p_OldStat, String p_NewStat, String p_Msg){
		boolean wasSet = false;
		Rslt res = new Rslt(true);
		if(isOK()){
			SetList uidLst = m_xDB.getUIDLstByParent("RefFix", p_DocUID);
			if(res.checkRslt(uidLst, true)){
				int x = uidLst.size();
				for(int i=0; i< x; i++){
					String uid = uidLst.getString(i);

					RsltString rStr = m_xDB.getAttrVal(uid, "RefUID");
					if(res.checkRslt(rStr)){
						String rUid = rStr.getString();
						// The status compared is the one on the referenced document, not the copy
						// on the RefFix entry.
						rStr = m_xDB.getAttrVal(rUid, "FixStat");				
						String stat  = rStr.getString();
						if(stat.compareTo(p_OldStat) == 0){
							// Fixes at tf or cl are never changed, so passing either as p_OldStat
							// updates nothing.
							if(stat.compareTo("tf") != 0 && stat.compareTo("cl") != 0){
								wasSet = true;
								res.checkRslt(m_xDB.setAttrVal(rUid, "FixStat", p_NewStat));
								res.checkRslt(m_xDB.setAttrVal(uid, "FixStat", p_NewStat));
							}
						}
					}
				}

				// The overall result is merged into the service state; the log is appended only
				// when that passes and at least one fix changed.
				if(checkRslt(res, true)){
					if(wasSet){
						res = appProcLogX(p_DocUID, p_Msg);
					}
				}		
				else{
					res.addRsltAddInfo("Setting the fix status failed.");
				}	
			}
		}	
		return res;
	}


	/**
	 * Like setFixStatX, but with no tf or cl exclusion; each matching referenced fix also gets its
	 * ship date and release, and its RefFix entry gets the release and new status.
	 */
	public RsltString setFixShp(String p_DocUID, String p_CurStat, String p_NewStat, String p_ShpRel, 
			String p_ShpDate, String p_Msg){
		boolean found = false;
		boolean wasSet = false;
		RsltString res = new RsltString("");
		String rUid = "";
		if(isOK()){
			SetList uidLst = m_xDB.getUIDLstByParent("RefFix", p_DocUID);
			if(res.checkRslt(uidLst, true)){
				int x = uidLst.size();
				for(int i=0; i< x; i++){
					// Reset for each entry so that the entry update below applies only to this
					// entry's own match.
					found = false;
					String uid = uidLst.getString(i);
					RsltString rStr = m_xDB.getAttrVal(uid, "RefUID");
					if(res.checkRslt(rStr)){
						rUid = rStr.getString();
						rStr = m_xDB.getAttrVal(rUid, "FixStat");
						if(res.checkRslt(rStr)){
							if((rStr.getString().compareTo(p_CurStat) == 0)){
								res.checkRslt(m_xDB.setAttrVal(rUid, "FixStat", p_NewStat));
								res.checkRslt(m_xDB.setAttrVal(rUid, "DateTimeShip", p_ShpDate));
								res.checkRslt(m_xDB.setAttrVal(rUid, "ShipRel", p_ShpRel));								
								found = true;
							}
						}
					}
					// keep the reference entry in line with the referenced fix
					if(found){
						wasSet = true;
						res.checkRslt(m_xDB.setAttrVal(uid, "ShipRel", p_ShpRel));
						res.checkRslt(m_xDB.setAttrVal(uid, "FixStat", p_NewStat));
					}
				}        	
			}		
			// The log entry needs at least one updated fix and no failure so far.
			if(res.isOK() && wasSet){
				res.checkRslt(appProcLogX(p_DocUID, p_Msg));
			}
		}
		return res;
	}

	/**
	 * The second attribute is written only if the first succeeded; no log entry is appended.
	 */
	public Rslt setFixTst(String p_DocUID, String p_FixTstDate, String p_FixTstSys){
		Rslt res = m_xDB.setAttrVal(p_DocUID, "FixTstDate", p_FixTstDate);
		if(res.isOK()){
			res = m_xDB.setAttrVal(p_DocUID, "FixTstSys", p_FixTstSys);
		}
		if(res.notOK()){
			res.addRsltAddInfo("'QNDocManSrvc.setFixTst(...)' failed.");
		}
		return res;
	}

	public Rslt setPrioX(String p_DocUID, String p_Prio, String p_Msg){
		Rslt res = m_xDB.setAttrVal(p_DocUID, "Prio", p_Prio);
		if(res.isOK()){
			res = appProcLogX(p_DocUID, p_Msg);
		}
		return res;
	}

	public Rslt setTSys(String p_DocUID, String p_tSys, String p_Msg){
		Rslt res = m_xDB.setAttrVal(p_DocUID, "TstSys", p_tSys);
		if(res.isOK()){
			res = appProcLogX(p_DocUID, p_Msg);
		}
		return res;
	}

	
	/**
	 * The order matters: a ticket number is assigned first, the status becomes sb only if that
	 * worked, and then a localized status-change message naming the user is logged, with the user
	 * recorded as assignee.
	 */
	public Rslt submitDoc(String p_DocUID, QNRscBundle p_ResBndl, String p_User){
		Rslt res = addTicket(p_DocUID);
		if(res.isOK()) res = m_xDB.setAttrVal(p_DocUID, m_StatAttr, "sb");
		if(checkRslt(res)){
			String msg = SFormatter.format(p_ResBndl.getString("msgStatChgToBy"), 
					p_ResBndl.getString("valStat_sb"),
					p_User);
			res = appProcLogX(p_DocUID, msg, "sb", p_User);
		}	
		return res;
	}	


}

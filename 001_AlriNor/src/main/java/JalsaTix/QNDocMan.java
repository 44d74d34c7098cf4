/*
 * Runs the status workflow for documents kept in an XML store. Each requested status change goes
 * to a handler that picks a new assignee, records the assignment and, for TR documents, updates
 * the linked fix status. It then writes the document status with a log message and, on success,
 * notifies an external hook. Assignment, logging and mails go through assignTo and mailToUser,
 * with text taken from a resource bundle under keys such as "valStat_" plus a status code. Fix
 * documents and ship lists are built with FixDocBld and ShpDocBld over the same store.
 */
package JalsaTix;

import AlriNor.FixDocBld;
import AlriNor.ShpDocBld;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltLst;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNDefs;
import com.valtevex.QNservices.QNDocManSrvc;
import com.valtevex.QNservices.QNRscBundle;
import com.valtevex.QNservices.SrvltReqTools;
import com.valtevex.XMLDB.XMLDB;

/**
 * Builds on QNDocManSrvc and relies on its m_xDB, m_DocType, m_StatAttr and helpers such as
 * setDocStatX, setFixStatX and appProcLogX.
 */
public class QNDocMan extends QNDocManSrvc {

	 /**
	  * Sends user notifications; constructed from m_xDB.m_DB in initMe.
	  */
	 private UserMailTool	m_uMTool;
	 /**
	  * Looks up who a document is assigned to on each transition (supervisors, reopen and reject
	  * assignees).
	  */
	 private UserSrvcTool	m_uSTool;
	 /**
	  * Receives statChg calls after a status change succeeds; built with a reference back to this
	  * manager.
	  */
	 private ExtCallHooks	m_extHook;
	   
	 /**
	  * Both constructors let the superclass set up storage first, because initMe reads m_xDB to
	  * create the helper tools.
	  */
	 public QNDocMan( DBacc2 p_DBAcc, String p_DocType ) {
		 super( p_DBAcc, p_DocType );
		 initMe();
	 }
		   
	 public QNDocMan( XMLDB p_xDB, String p_DocType ) {
		 super( p_xDB, p_DocType );
		 initMe();
	 }


	/**
	 * Builds a complete ship list document from the given metadata and returns the builder so the
	 * caller can use the result.
	 */
	public ShpDocBld createShipDoc( SrvltReqTools p_SRT, String p_FilePath, String p_Author, String p_Appl, String p_ShpRel, String p_ShpDate, String p_Cmnt ) {
		ShpDocBld sdb = new ShpDocBld( m_xDB, p_SRT, p_FilePath );
		sdb.bldShpLstDoc( p_Author, p_Appl, p_ShpRel, p_ShpDate, p_Cmnt );
		return sdb;
	}

	 
	/**
	 * Stores p_Assignee in the "Assignd" attribute, appends a process-log entry and, if
	 * p_WithMail, mails the assignee. Nothing happens when isOK() is false, and the empty result
	 * is returned. Without mail, the returned string is "" or, when p_WithLog is set, the status
	 * value read for the log entry. With mail, it is the confirmation from mailToUser.
	 */
	public RsltString assignTo( QNRscBundle p_ResBndl, String p_docUrl, String p_DocUID, String p_Assignee, String p_LogMsg, boolean p_WithMail, boolean p_WithLog ) {
		RsltString rStr = new RsltString( "" );
		RsltString probTitle = null;
		RsltString ticket = null;
		RsltString status = null;
		String statusLbl;
		if( isOK() ) {
			// The assignment is written before logging, so the log step runs only if this write
			// passes checkRslt.
			Rslt res = m_xDB.setAttrVal( p_DocUID, "Assignd", p_Assignee );
			if( rStr.checkRslt( res ) ) {
				// The logged variant records the current status (read from the m_StatAttr
				// attribute) together with the assignee. rStr is reused to hold that status.
				if( p_WithLog ) {
					rStr = m_xDB.getAttrVal( p_DocUID, m_StatAttr );
					res = appProcLogX( p_DocUID, p_LogMsg, rStr.getString(), p_Assignee );
				} else {
					res = appProcLogX( p_DocUID, p_LogMsg );
				}
			}
			// Mail is built only after both the assignment and the log step succeeded.
			if( rStr.checkRslt( res ) && p_WithMail ) {
				probTitle = getTitle( p_DocUID );
				ticket = m_xDB.getAttrVal( p_DocUID, "Ticket" );
				status = getDocStat( p_DocUID );
				// Turns the raw status code into a label: status "rt" gives key "valStat_rt".
				statusLbl = p_ResBndl.getString( "valStat_" + status.getString() );
				// The subject key depends on the document's node name: a node named X gives key
				// "lblRepAssgn_X", formatted with the ticket.
				String dType = m_xDB.getNodeName( p_DocUID ).getString();
				String mSubj = SFormatter.format( p_ResBndl.getString( "lblRepAssgn_" + dType ), ticket.getString() );
				String msg = SFormatter.format( p_ResBndl.getString( "msgRepAssgnForProc" ), ticket.getString(), statusLbl );
				// The HTML body and plain body carry the same text: message, a please-refer line,
				// and the link with the problem title as anchor text (in the plain body, the URL
				// followed by the title in parentheses).
				String hMsg = ( "<p>" + msg + "</p>" );
				hMsg +=  ( "<p>" + p_ResBndl.getString( "msgPlsRefLnk" ) + "</p>" );
				hMsg += ( "<p><a href=\"" + p_docUrl + "\">" + probTitle.getString() + "</a></p>" );
				String pMsg = msg;
				pMsg += ( "\n" + p_ResBndl.getString( "msgPlsRefLnk" ) );
				pMsg += ( "\n" + p_docUrl + " (" + probTitle.getString() + ")" );
				rStr = mailToUser( p_ResBndl, p_Assignee, mSubj, hMsg, pMsg );
			}
		}
		return( rStr );
	}

	/**
	 * Chooses the assignee for a rejected document by document type. TR documents use author,
	 * application and software release; CR and ship documents use the author only. Any other type
	 * returns a result flagged as an error.
	 */
	protected RsltString getAssn4Rej( String p_DocUID ) {
		RsltString rAssgn;
		RsltString rAuthor = getAuthor( p_DocUID );
		if( m_DocType == QNDefs.QNDocType.TR ) {
			RsltString rAppl = getTRAppl( p_DocUID );
			RsltString rRel = getSoftRelease( p_DocUID );
			rAssgn = m_uSTool.getAssgn4TRRej( rAuthor.getString(), rAppl.getString(), rRel.getString() );
		} else {
			if( m_DocType == QNDefs.QNDocType.CR ) {
				rAssgn = m_uSTool.getAssgn4CRRej( rAuthor.getString() );
			} else {
				if( m_DocType == QNDefs.QNDocType.ShpDoc ) {
					rAssgn = m_uSTool.getAssgn4ShpRej( rAuthor.getString() );
				} else {
					rAssgn = new RsltString();
					rAssgn.setInError( "QNDocManSrvc.getAssn4Rej(): Doc type not supported." );
				}
			}
		}
		return( rAssgn );
	}

	/**
	 * Returns a ship list builder prepared for a new document, without the metadata that
	 * createShipDoc fills in.
	 */
	public ShpDocBld getNewShipDoc( SrvltReqTools p_SRT, String p_FilePath ) {
		ShpDocBld sdb = new ShpDocBld( m_xDB, p_SRT, p_FilePath );
		sdb.prepShpLstDoc();
		return sdb;
	}


	/**
	 * Creates a fix document in status "fx" for problem p_DocUID. Application, function, release,
	 * title and ticket are copied from the problem, and the author, descriptions and fix list come
	 * from the caller. On success, the new fix document's reference goes into the returned string,
	 * is linked back to the problem and is logged.
	 */
	public RsltString createFinalFixDoc( String p_DocUID, QNRscBundle p_ResBndl, String p_Author, 
		String p_FixDesc, String p_FixImp, String p_FixTstReq, Rslt2DArray p_FixLst ) {
		RsltString resStr;
		// The fix document starts in status "fx"; the same code is passed to appFxDocRef so the
		// reference on the problem records the fix status.
		String status = "fx";
		RsltString probAppl = getAppl( p_DocUID );
		RsltString probFctn = getFctn( p_DocUID );
		RsltString probRelease = getSoftRelease( p_DocUID );
		RsltString probTitle = getTitle( p_DocUID );
		RsltString ticket = getTicket( p_DocUID );		
		FixDocBld fdb = new FixDocBld( m_xDB );		
		// Lookups above are not checked, so a failed lookup contributes whatever getString yields
		// to the new document.
		resStr = fdb.createNewFXdoc( probAppl.getString(), p_Author, ticket.getString(), probFctn.getString(), p_FixDesc, p_FixImp, probRelease.getString(), status, p_FixTstReq, probTitle.getString(), p_FixLst, p_DocUID );
		if( resStr.isOK() ) {
			// The returned fix reference is HTML-encoded before it goes into the log text.
			String msg = SFormatter.format( p_ResBndl.getString( "msgFixDocGen" ), SFormatter.encodeHTML(resStr.getString() ) );
			resStr.checkRslt( appFxDocRef( p_DocUID, resStr.getString(), status, probTitle.getString() ) );
			// The log entry is appended after the link attempt, whatever that attempt returned.
			appProcLogX( p_DocUID, msg );
		}
		// Adds the method name to failures from either creation or linking, so the caller sees
		// where it failed.
		if( resStr.notOK() ) {
			resStr.addRsltAddFailInfo( "QNDocManSrvc", "createFinalFixDoc", "", "" );
		}
		return resStr;
	}

	/**
	 * Rewrites fix document p_FixUID through FixDocBld. On success, it appends a change notice to
	 * the process log of every TR document linked to that fix. If the linked-list lookup fails,
	 * the update stays but no logs are written.
	 */
	public Rslt updateFixDoc( String p_FixUID, QNRscBundle p_ResBndl, String p_Author, String p_FixDesc, String p_FixImp, String p_FixTstReq, Rslt2DArray p_FixLst ) {
		FixDocBld fdb = new FixDocBld( m_xDB );		
		Rslt res = fdb.updFXdoc( p_FixUID, p_Author, p_FixDesc, p_FixImp, p_FixTstReq, p_FixLst );
		if( res.isOK() ) {
			String msg = SFormatter.format( p_ResBndl.getString( "msgFixDocChg" ), p_FixUID );
			// The TR list is looked up only after the update succeeded, so logs never announce a
			// change that was not stored.
			RsltLst<String> trUIDs = getTrUIDList4Fix( p_FixUID );
			if( res.checkRslt( trUIDs ) ) {
				int x = trUIDs.size();
				for( int i = 0; i < x; ++i ) {
					appProcLogX( trUIDs.get(i), msg );
				}
			}
		} else {
			res.addRsltAddFailInfo( "QNDocManSrvc", "updateFixDoc", "", "" );
		}
		return( res );
	}
   
	/**
	 * Dispatches a status change to its handler by exact, case-sensitive comparison of p_NewStat.
	 * isNotHndl makes the first match win. An empty p_NewStat runs no handler and returns an OK
	 * result with an empty string.
	 */
	public RsltString hndlDocStat( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
		RsltString rMsg;
		boolean isNotHndl = true;
		rMsg = new RsltString( "" );
		if( p_NewStat.length() > 0 ) {
			// "beta" and "prod" both clear the assignee through setStatUnAssng.
			if( p_NewStat.compareTo( "beta" ) == 0 ) {
				isNotHndl = false;
				rMsg = setStatUnAssng( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );

			}
			if( isNotHndl && ( p_NewStat.compareTo( "cont" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatCont( p_DocUID, p_ResBndl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "cr" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatCmntReq( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			// "es" and "fx" are routed to stdStat explicitly, which is the same handler that
			// unknown codes fall through to.
			if( isNotHndl && ( p_NewStat.compareTo( "es" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = stdStat( p_DocUID, p_ResBndl, p_NewStat, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "fx" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = stdStat( p_DocUID, p_ResBndl, p_NewStat, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "prod" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = setStatUnAssng( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "rt" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatR4Tst( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "rj" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatRej( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "rProd" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatRProd( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "rSysTst" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatRSysTst( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}		
			if( isNotHndl && ( p_NewStat.compareTo( "tf" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatTstFail( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "rs" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatR4Ship( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}		
			if( isNotHndl && ( p_NewStat.compareTo( "sh" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatShp( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}
			if( isNotHndl && ( p_NewStat.compareTo( "re" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatReOpen( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}		
			if( isNotHndl && ( p_NewStat.compareTo( "cl" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatClosed( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}		
			if( isNotHndl && ( p_NewStat.compareTo( "rg" ) == 0 ) ) {
				isNotHndl = false;
				rMsg = StatRespGiven( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}		
			// Three waiting codes share StatWai, which saves the current status so "cont" can
			// restore it later.
			if( isNotHndl && ( ( p_NewStat.compareTo( "baWai" ) == 0 ) ||
							   ( p_NewStat.compareTo( "baWaiOrd" ) == 0 ) ||
							   ( p_NewStat.compareTo( "postP" ) == 0 ) ) ) {
				isNotHndl = false;
				rMsg = StatWai( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
			}		
			// Any code not listed above is handled as a plain status change without reassignment.
			if( isNotHndl ) {
				rMsg = stdStat( p_DocUID, p_ResBndl, p_NewStat, p_User );					
			}
		}
		// On failure, the handler's message is replaced by a localized text naming the target
		// status label, and the result is forced to ERROR. Detail about the failing code is kept
		// via addRsltAddInfo.
		if( rMsg.notOK() ) {
			rMsg.addRsltAddInfo( "hndlDocStat(...) failed for '" + p_NewStat + "'" );
			rMsg.setString( SFormatter.format( p_ResBndl.getString( "errSetStatFail" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
			rMsg.setRsltStat( RsltStatVal.ERROR );
		}
		return( rMsg );
	}

	
	/**
	 * Builds the three helpers; it must run after the superclass constructor has set m_xDB.
	 */
	private void initMe() {
		m_uMTool  = new UserMailTool( m_xDB.m_DB );
		m_uSTool  = new UserSrvcTool( m_xDB );
		m_extHook = new ExtCallHooks( this );
	}

    
    /**
     * Appends the auto-message note and the anchor from getAnchPbP to both bodies. It then decodes
     * HTML entities in the subject and plain body and sends from the sender address and display
     * name in the bundle. On success, the result string is the localized "notification sent to"
     * text for p_User.
     */
    public RsltString mailToUser( QNRscBundle p_ResBndl, String p_User, String p_Subj, String p_HMsg, String p_PMsg ) {
    	RsltString rStr = new RsltString( true );
    	p_HMsg += ( "<p>" + p_ResBndl.getString( "msgAutoMsg" ) + "</p>" );
    	p_HMsg += ( "<p>" + SrvltReqTools.getAnchPbP() + "</p>" );
    	p_PMsg += ( "\n" + p_ResBndl.getString( "msgAutoMsg" ) );
    	p_PMsg += ( "\n" + SrvltReqTools.getAnchPbP() );
    	// Only the subject and plain body are decoded; the HTML body keeps its entities because it
    	// is rendered as markup.
    	p_Subj = SFormatter.decodeHTML( p_Subj );
    	p_PMsg = SFormatter.decodeHTML( p_PMsg );
    	String sender      = p_ResBndl.getString( "valSenderMail" );
    	String senderClear = p_ResBndl.getString( "valSenderClear" );
		Rslt res = m_uMTool.mailToUser( p_User, p_Subj, p_HMsg, p_PMsg, sender, senderClear );
		if( rStr.checkRslt( res ) ) {
			rStr.setString( SFormatter.format( p_ResBndl.getString( "msgNotMsgTo" ), p_User ) );
		} else {
			// Failure text is put in front so the mail tool's own details follow it.
			rStr.addRsltInitialInfo( "mailToUser() failed." );
		}
		return( rStr );
    }

    
    /**
     * Reassigns a reopened CR to the fixed reopen assignee from UserSrvcTool; stdAssngSetStat
     * handles a failed lookup.
     */
    protected RsltString reopenCRDoc( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
		RsltString rStr = m_uSTool.getAss4ReoCR();
		rStr = stdAssngSetStat( rStr, p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
   	return( rStr );
    }


    /**
     * Chooses the reopen path by document type. Types other than TR and CR get an error result.
     */
    protected RsltString reopenDoc(  String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg;
    	if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
    		rMsg = reopenTRDoc(  p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
    	} else {
    		if( m_DocType.compareTo( QNDefs.QNDocType.CR ) == 0 ) {
    			rMsg = reopenCRDoc(  p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
    		} else {
    			rMsg = new RsltString();
    			rMsg.setInError( "QNDocManSrvc.reopenDoc(): Doc type not supported." );
    		}
    	}
    	return( rMsg );
    }
    
    /**
     * Reopens a TR: assigns it to the reopen assignee for its application and release, moves the
     * linked fix to "rj", then writes the new status. If the lookup fails, the status is still
     * written, with p_User as assignee.
     */
    protected RsltString reopenTRDoc(  String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	String assgn = p_User;
		RsltString rAppl = getTRAppl( p_DocUID );
		RsltString rRel = getSoftRelease( p_DocUID );
   		// The reopen assignee depends on both application and release, so it is looked up per
   		// document.
   		RsltString rStr = m_uSTool.getAss4ReoTR( rAppl.getString(), rRel.getString() );
   		if( rMsg.checkRslt( rStr ) ) {
   			assgn = rStr.getString();
   			String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
   			rStr = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   			if( rMsg.checkRslt( rStr ) ) {
   				// The linked fix goes to "rj" regardless of p_NewStat, so a reopened problem's fix
   				// is treated as rejected.
   				String nStat = "rj";
   				msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), p_ResBndl.getString( "valStat_" + nStat ) );
   				String cStat = getDocStat( p_DocUID ).getString();
   				Rslt res = setFixStatX( p_DocUID, cStat, nStat, msg );
   				if( rMsg.checkRslt( res ) ) { rMsg.setString( msg ); }
   			}
   		}
   		// This status write runs whether or not the assignment steps succeeded; its success
   		// message replaces the fix message.
   		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
   		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
   		if( rMsg.checkRslt( res ) ) { rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) ); }
    	return( rMsg );
    }

    /**
     * Clears the assignee, then writes the new status with an empty assignee. The hook fires only
     * if both steps passed.
     */
    private RsltString setStatUnAssng( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( true );
   		// An empty assignee removes the "Assignd" value, and the log message shows a blank name
   		// assigned by "(system)".
   		String assgn = "";
   		String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
   		rMsg = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   		if( rMsg.isOK() ) {
   			msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
   			Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
   			rMsg.checkRslt( res );
   		}
   		if( rMsg.isOK() ) {
   			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
   			m_extHook.statChg( p_DocUID, p_NewStat, "" );
   		}
    	return( rMsg );
    }
    
    
    /**
     * Closes a document: clears the assignee, sets a TR's linked fix to the closing status, then
     * writes the status. The result text is the fix message, if any, followed by the status-change
     * message.
     */
    private RsltString StatClosed( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	String assgn = p_User;
   		String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), "", "(system)" );
   		// assgn starts as p_User but is overwritten with "" before use, so the closed document is
   		// left unassigned.
   		assgn = "";
   		RsltString rStr = this.assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   		if( rMsg.checkRslt( rStr ) ) {
   			// Only TR documents have a linked fix status to update.
   			if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
   				msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), p_ResBndl.getString( "valStat_" + p_NewStat ) );
   				String cStat = getDocStat( p_DocUID ).getString();
   				Rslt res = setFixStatX( p_DocUID, cStat, p_NewStat, msg );
   				if( rMsg.checkRslt( res ) ) { rMsg.setString( msg ); }
   			}
   		}
		// Runs even if clearing the assignee failed; the hook fires only when this write passes
		// checkRslt.
		msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
		if( rMsg.checkRslt( res ) ) {
			m_extHook.statChg( p_DocUID, p_NewStat, "" );
			rMsg.appString( " " + msg );
		}
    	return( rMsg );
    }
    
    /**
     * Requests a comment from the author: assigns the document to the author, records the
     * requester and the current status, and mails the author a link. The status write at the end
     * runs even if earlier lookups failed, with p_User as assignee.
     */
    private RsltString StatCmntReq( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	// The result starts with the localized comment-requested text; the mail confirmation is
    	// appended to it.
    	RsltString rMsg = new RsltString( p_ResBndl.getString( "msgReqComIss" ) );
    	String assgn = p_User;
			RsltString rStr = getTitle( p_DocUID );
			if( rMsg.checkRslt( rStr ) ) {
				String pTitle = rStr.getString();
				rStr = getAuthor( p_DocUID );
				if( rMsg.checkRslt( rStr ) ) {
					assgn = rStr.getString();
					// "Reqstr" and "ProbProcStat" store who asked and the status to return to;
					// StatRespGiven reads both to route the answer back.
					Rslt res = m_xDB.setAttrVal( p_DocUID, "Reqstr", p_User );
					rStr = m_xDB.getAttrVal( p_DocUID, "ProbStat" );
					String cStat = rStr.getString();
					res = m_xDB.setAttrVal( p_DocUID, "ProbProcStat", cStat );
					if( rMsg.checkRslt( res ) ) {
						String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, p_User );
						// The empty URL does not matter here because mail is switched off; the
						// mail with the link is sent separately below.
						rStr = assignTo( p_ResBndl, "", p_DocUID, assgn, msg, false, false );
						if( rMsg.checkRslt( rStr ) ) {
							String mSubj = p_ResBndl.getString( "lblCommReq" );
							rStr = m_xDB.getAttrVal( p_DocUID, "Ticket" );
							String ycr = SFormatter.format( p_ResBndl.getString( "msgYCmntReq" ), rStr.getString() );
							String prl = p_ResBndl.getString( "msgPlsRefLnk" );
							String hMsg = ( "<p>" + ycr  + "</p>" );
							hMsg += ( "<p>" + prl + "</p>" );
							hMsg += ( "<p><a href=\"" + p_docUrl + "\">" + pTitle + "</a></p>" );
							String pMsg = ycr;
							pMsg += ( "\n" + prl );
							pMsg += ( "\n" + p_docUrl + " (" + pTitle + ")" );
							rStr = mailToUser( p_ResBndl, assgn, mSubj, hMsg, pMsg );
							if( rMsg.checkRslt( rStr ) ) { rMsg.appString( " " + rStr.getString() ); }
							msg = SFormatter.format( p_ResBndl.getString( "msgReqComBy" ), p_User );
							appProcLogX( p_DocUID, msg );						
						}
					}
				}
			}
	   		// Writes status p_NewStat with the author as assignee when the author lookup
	   		// succeeded.
	   		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
	   		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
			if( rMsg.checkRslt( res ) ) { m_extHook.statChg( p_DocUID, p_NewStat, "" ); }
    	return( rMsg );
    }

    /**
     * Resumes a paused document: reads the saved process status, makes it the current status with
     * p_User as assignee, then clears the saved value. The result message uses the restored
     * status's label.
     */
    private RsltString StatCont( String p_DocUID, QNRscBundle p_ResBndl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	// The saved status comes from getDocProcStat, which StatWai fills through setDocProcStat
    	// when the document was put on hold.
    	RsltString rStr = getDocProcStat( p_DocUID );
    	String procStat = rStr.getString();
    	if( rMsg.checkRslt( rStr ) ) {
			String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + procStat ), p_User );
	   		Rslt res = setDocStatX( p_DocUID, rStr.getString(), p_User, msg );
			if( rMsg.checkRslt( res ) ) {
				// Clearing runs only after the restore succeeded, so a failed restore keeps the
				// saved value for another attempt.
				res = setDocProcStat( p_DocUID, "" );
				rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + procStat ) ) );
			}
    	}
    	return( rMsg );
    }

    /**
     * Marks a document ready to ship: assigns it to the deployment supervisor, updates a TR's fix
     * status, and sends the ready-to-ship mail. Then it writes the status; that final write runs
     * even if the supervisor lookup failed.
     */
    private RsltString StatR4Ship( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" ); 
    	String assgn = p_User;
    	// Unlike the TR lookups, the deployment supervisor does not depend on application or
    	// release.
    	RsltString rStr = m_uSTool.getSuper4Dpl();
    	if( rMsg.checkRslt( rStr ) ) {
    		assgn = rStr.getString();
   			String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
   			rStr = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   			if( rMsg.checkRslt( rStr ) ) {
   				String lblStat = p_ResBndl.getString( "valStat_" + p_NewStat );
   				if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
   					msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), lblStat );
   	   				String cStat = getDocStat( p_DocUID ).getString();
   	   				Rslt res = setFixStatX( p_DocUID, cStat, p_NewStat, msg );
   	   				rMsg.checkRslt( res );
   				}
   				if( rMsg.isOK() ) {
   					rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgRepAssgnTo" ), assgn ) );
   					rStr = getTicket( p_DocUID );
   					String ticket = rStr.getString();
   					rStr = getTitle( p_DocUID );
   					String pTitle = rStr.getString();
   					String mSubj = SFormatter.format( p_ResBndl.getString( "lblPRIsInStat" ), ticket, lblStat );
   					String mMsg = ( "<p>" + mSubj + ":</p>" );
   					mMsg += ( "<p><a href=\"" + p_docUrl + "\">" + " " + pTitle + "</a></p>" );
   					String pMsg = mSubj;
   					pMsg += ( "\n" + p_docUrl + " (" + pTitle + ")" );
   					String sender      = p_ResBndl.getString( "valSenderMail" );
   					String senderClear = p_ResBndl.getString( "valSenderClear" );
   					// No single addressee is passed; UserMailTool decides the recipients of the
   					// ready-to-ship notice, and its result is not checked.
   					m_uMTool.mail4R2Ship( mSubj, pMsg, mMsg, sender, senderClear );
   				}
   			}
    	}
   		// The success message here replaces the assignment message set above.
   		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
   		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
   		if( rMsg.checkRslt( res ) ) {
   			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
   			m_extHook.statChg( p_DocUID, p_NewStat, "" );
   		}
    	return( rMsg );
    }
    
    /**
     * Sends a document to testing under the supervisor for its application and release, sets a
     * TR's fix status to p_NewStat, then writes the status.
     */
    private RsltString StatR4Tst( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	String assgn = p_User;
		RsltString rAppl = getTRAppl( p_DocUID );
		RsltString rRel = getSoftRelease( p_DocUID );
   		RsltString rStr = m_uSTool.getSuper4TR( rAppl.getString(), rRel.getString() );
   		if( rMsg.checkRslt( rStr ) ) {
   			assgn = rStr.getString();
   			String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
   			rStr = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   			if( rMsg.checkRslt( rStr ) ) {
   				if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
   					String lblStat = p_ResBndl.getString( "valStat_" + p_NewStat );
   	   				msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), lblStat );
   	   				String cStat = getDocStat( p_DocUID ).getString();
   	   				// The fix status result is not used, so the outcome depends only on the
   	   				// assignment and the status write.
   	   				setFixStatX( p_DocUID, cStat, p_NewStat, msg );
   				}
   				rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgRepAssgnTo" ), assgn ) );
   			}
   		}
   		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
   		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
   		if( rMsg.checkRslt( res ) ) {
   			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
   			m_extHook.statChg( p_DocUID, p_NewStat, "" );
   		}	
    	return( rMsg );
    }

    /**
     * Rejects a document: assigns it to the type-specific reject assignee, sets a TR's fix status
     * and, if there is an assignee, mails them the rejection with a link and a close-if-OK hint.
     * Unlike most handlers here, the status is written only when the assignee lookup passed.
     */
    private RsltString StatRej( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
		RsltString rStr = getAssn4Rej( p_DocUID );
		if( rMsg.checkRslt( rStr ) ) {
			String assgn = rStr.getString();
		    String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
		    rStr = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
		    if( rMsg.checkRslt( rStr ) ) {
		    	rMsg.setString( msg );
					if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
		    		String lblStat = p_ResBndl.getString( "valStat_" + p_NewStat );
		    		msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), lblStat );
		    		String cStat = getDocStat( p_DocUID ).getString();
		    		setFixStatX( p_DocUID, cStat, p_NewStat, msg );
		    	}			   			
				// An empty assignee from the lookup skips the mail, because there is nobody to
				// send it to.
				if( assgn.length() > 0 ) {
					String mSubj = p_ResBndl.getString( "lblPRRejctd" );
					RsltString probTitle = getTitle( p_DocUID );
					String txt = SFormatter.format( p_ResBndl.getString( "msgPRRejctd" ), getDocNum( p_DocUID ).getString() );
					String hMsg = ( "<p>" + txt + "</p>" );
					hMsg += ( "<p>" + p_ResBndl.getString( "msgPlsRefLnk" ) + "</p>" );
					hMsg += ( "<p><a href=\"" + p_docUrl + "\">" + probTitle.getString() + "</a></p>" );
					hMsg += ( "<p>" + p_ResBndl.getString( "msgIfOKCLose" ) + "</p>" );
					String pMsg = txt;
					pMsg += ( "\n" + p_ResBndl.getString( "msgPlsRefLnk" ) );
					pMsg += ( "\n" + p_docUrl + " (" + probTitle.getString() + ")" );
					pMsg += ( "\n" + p_ResBndl.getString( "msgIfOKCLose" ) );
					rStr = mailToUser( p_ResBndl, assgn, mSubj, hMsg, pMsg );
					if( rMsg.checkRslt( rStr ) ) { rMsg.appString( rStr.getString() ); }
				}
		    }
		    msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
		    // Uses the looked-up assignee; the success message replaces any mail confirmation
		    // appended above.
		    Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
		    if( rMsg.checkRslt( res ) ) {
		    	rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
		    	m_extHook.statChg( p_DocUID, p_NewStat, "" );
		    }
		}
    	return( rMsg );
    }

    /**
     * Adds the hook call to reopenDoc, which does not notify on its own.
     */
    private RsltString StatReOpen( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = reopenDoc( p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
    	if( rMsg.isOK() ) { m_extHook.statChg( p_DocUID, p_NewStat, "" ); }
    	return( rMsg );
    }

    /**
     * Answers a comment request: assigns the document back to the stored requester, restores the
     * saved status and clears both saved attributes, then mails the requester. Example: a request
     * made in status "es" stored ProbProcStat "es", so the document returns to "es".
     */
    private RsltString StatRespGiven( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	String assgn = p_User;
    	// Falls back to p_NewStat when no saved status exists, so the document then takes status
    	// "rg".
    	String nStat = p_NewStat;
    	RsltString rStr = getReqstr( p_DocUID );
    	if( rMsg.checkRslt( rStr ) ) {
    		assgn = rStr.getString();
    		rStr = m_xDB.getAttrVal( p_DocUID, "ProbProcStat" );
    		String aStat = rStr.getString();
    		if( aStat.length() > 0 ) {
    			nStat = aStat;
    		}
			// Both attributes are cleared before reassignment so a later request starts fresh.
			Rslt res = m_xDB.setAttrVal( p_DocUID, "Reqstr", "" );
			res = m_xDB.setAttrVal( p_DocUID, "ProbProcStat", "" );
			if( rMsg.checkRslt( res ) ) {
				String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
				rStr = assignTo( p_ResBndl, "", p_DocUID, assgn, msg, false, false );
				if( rMsg.checkRslt( rStr ) ) {
					rStr = getTitle( p_DocUID );
				}
				if( rMsg.checkRslt( rStr ) ) {
					String mSubj = p_ResBndl.getString( "lblResponse" );
					String hMsg = ( "<p>" + p_ResBndl.getString( "msgYCrHasResp" ) + "</p>" );
					hMsg += ( "<p>" + p_ResBndl.getString( "msgPlsRefLnk" ) + "</p>" );
					hMsg += ( "<p><a href=\"" + p_docUrl + "\">" + rStr.getString() + "</a></p>" );
					String pMsg = p_ResBndl.getString( "msgYCrHasResp" );
					pMsg += ( "\n" + p_ResBndl.getString( "msgPlsRefLnk" ) );
					pMsg += ( "\n" + p_docUrl + " (" + rStr.getString() + ")" );
					rStr = mailToUser( p_ResBndl, assgn, mSubj, hMsg, pMsg );
					if( rMsg.checkRslt( rStr ) ) { rMsg.appString( rStr.getString() ); }
					msg = SFormatter.format( p_ResBndl.getString( "msgRespGivBy" ), p_User );
					appProcLogX( p_DocUID, msg );
				}
			}
    	}
		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + nStat ), p_User );
   		Rslt res = setDocStatX( p_DocUID, nStat, assgn, msg );
   		if( rMsg.checkRslt( res ) ) {
   			// The message and hook use p_NewStat even when nStat was restored, so listeners see
   			// "rg" while the stored status may differ.
   			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
   			m_extHook.statChg( p_DocUID, p_NewStat, "" );
   		}
    	return( rMsg );
    }

    /**
     * Assigns to the production supervisor and writes the status through the shared helper.
     */
    private RsltString StatRProd( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rStr = m_uSTool.getSuper4Prod();
    	rStr = stdAssngSetStat( rStr, p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
    	return( rStr );
    }
   
    /**
     * Same as StatRProd, but the assignee is the system-test supervisor.
     */
    private RsltString StatRSysTst( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rStr = m_uSTool.getSuper4SysTst();
    	rStr = stdAssngSetStat( rStr, p_DocUID, p_ResBndl, p_NewStat, p_docUrl, p_User );
    	return( rStr );
    }
    
    /**
     * Marks a document shipped and hands it back to its author. For a TR, the linked fix also
     * moves to p_NewStat. The author lookup's failure still lets the status write run, with p_User
     * as assignee.
     */
    private RsltString StatShp( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	String assgn = p_User;
		RsltString rStr = getAuthor( p_DocUID );
   		if( rMsg.checkRslt( rStr ) ) {
   			assgn = rStr.getString();
   			String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
   			rStr = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   			if( rMsg.checkRslt( rStr ) ) {
   				if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
   					String lblStat = p_ResBndl.getString( "valStat_" + p_NewStat );
   					msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), lblStat );
   					String cStat = getDocStat( p_DocUID ).getString();
   					setFixStatX( p_DocUID, cStat, p_NewStat, msg );
   					rMsg.setString( msg );
   				}
   			}
   		}
   		// On success, the result holds the status-set text followed directly by the change
   		// message.
   		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
   		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
   		if( rMsg.checkRslt( res ) ) {
   			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
   			m_extHook.statChg( p_DocUID, p_NewStat, "" );
   			rMsg.appString( msg );
   		}
    	return( rMsg );
    }

    /**
     * Handles a failed test by assigning the document to the supervisor for its application and
     * release and setting a TR's fix status. The status write runs in every case.
     */
    private RsltString StatTstFail( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
   		String assgn = p_User;
		RsltString rAppl = getTRAppl( p_DocUID );
		RsltString rRel = getSoftRelease( p_DocUID );
   		RsltString rStr = m_uSTool.getSuper4TR( rAppl.getString(), rRel.getString() );
   		if( rMsg.checkRslt( rStr ) ) {
   			assgn = rStr.getString();
   			String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
   			// The assignment result is kept in res so that, for non-TR documents, the next check
   			// reuses it in place of a fix-status result.
   			Rslt res = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
   			if( rMsg.checkRslt( res ) ) {
   				if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
   					String lblStat = p_ResBndl.getString( "valStat_" + p_NewStat );
   					msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), lblStat );
   					String cStat = getDocStat( p_DocUID ).getString();
   					res = setFixStatX( p_DocUID, cStat, p_NewStat, msg );
   				}
   				if( rMsg.checkRslt( res ) ) {
   					rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgRepAssgnTo" ), assgn ) );
   				}
   			}
   		}
   		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
   		Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
   		if( rMsg.checkRslt( res ) ) {
   			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
   			m_extHook.statChg( p_DocUID, p_NewStat, "" );
   		}
    	return( rMsg );
    }

    /**
     * Pauses a document: saves its current status as process status, then writes the waiting code
     * with p_User as assignee. StatCont later reads the saved value back.
     */
    private RsltString StatWai( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
    	RsltString rMsg = new RsltString( "" );
    	RsltString rStr = getDocStat( p_DocUID );
    	if( rMsg.checkRslt( rStr ) ) {
    		// The saved status is written before the status change, so it holds the pre-pause
    		// value even if the change fails.
    		Rslt res = setDocProcStat( p_DocUID, rStr.getString() );
    		String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
    		res = setDocStatX( p_DocUID, p_NewStat, p_User, msg );
    		if( rMsg.checkRslt( res ) ) {
    			rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
    			m_extHook.statChg( p_DocUID, p_NewStat, "" );
    		}
    	}
    	return( rMsg );
    }

    /**
     * Shared path for handlers whose assignee comes from a single lookup, passed in as p_rStr. If
     * that lookup fails, nothing is assigned or written. Otherwise it assigns, writes the status,
     * then sets the success message and fires the hook.
     */
    private RsltString stdAssngSetStat( RsltString p_rStr, String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_docUrl, String p_User ) {
		RsltString rMsg = new RsltString( true );
		// Only a lookup that passes checkRslt goes on to assignment.
		if( rMsg.checkRslt( p_rStr ) ) {
			String assgn = p_rStr.getString();
		    String msg = SFormatter.format( p_ResBndl.getString( "msgInstAsgnToBy" ), assgn, "(system)" );
		    rMsg = assignTo( p_ResBndl, p_docUrl, p_DocUID, assgn, msg, false, false );
		    if( rMsg.isOK() ) {
			    msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
			    Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
			    rMsg.checkRslt( res );
		    }
		    if( rMsg.isOK() ) {
		    	rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
		    	m_extHook.statChg( p_DocUID, p_NewStat, "" );
		    }
		}
		return( rMsg );
    }
    
    /**
     * Changes status without reassignment: the current user stays assignee. For TR documents, the
     * linked fix status is updated first, and a failure there stops the status write.
     */
    private RsltString stdStat( String p_DocUID, QNRscBundle p_ResBndl, String p_NewStat, String p_User ) {
		RsltString rMsg = new RsltString( "" );
		// The acting user becomes the assignee of record for this change.
		String assgn = p_User;
  		if( m_DocType.compareTo( QNDefs.QNDocType.TR ) == 0 ) {
  			String cStat = getDocStat( p_DocUID ).getString();
  			String lblStat = p_ResBndl.getString( "valStat_" + p_NewStat );
			String msg = SFormatter.format( p_ResBndl.getString( "msgFixIsSetTo" ), lblStat );
			Rslt res = setFixStatX( p_DocUID, cStat, p_NewStat, msg );
			rMsg.checkRslt( res );
  		}
		if( rMsg.isOK() ) {
		    String msg = SFormatter.format( p_ResBndl.getString( "msgStatChgToBy" ), p_ResBndl.getString( "valStat_" + p_NewStat ), p_User );
		    Rslt res = setDocStatX( p_DocUID, p_NewStat, assgn, msg );
		    rMsg.checkRslt( res );
		}
		if( rMsg.isOK() ) {
		    rMsg.setString( SFormatter.format( p_ResBndl.getString( "msgStatSet" ), p_ResBndl.getString( "valStat_" + p_NewStat ) ) );
		    m_extHook.statChg( p_DocUID, p_NewStat, "" );
		}
		return( rMsg );    	
    }
    
}

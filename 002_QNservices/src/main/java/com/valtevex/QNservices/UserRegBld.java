/*
 * Builds a UserRegData XML registration document from request values and stores it. A stored
 * registration with the same EMailAddr supplies its UID, so a repeat registration carries that
 * UID. Product details are added only when a Prod value is present. The constructor adds failure
 * context when the base setup reports not OK.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;

public class UserRegBld extends DocBldr4Req {
	
	public UserRegBld( DBacc2 p_DBacc, SrvltReqTools p_SRT ) {
		super( p_DBacc, p_SRT, "", "UserRegData" );
		if ( notOK() )
			addRsltAddInfo( "'UserRegBld.UserRegBld(..)' failed." );
	}

	//=== STORE ====================================================================================
	//                                METHODS
	
	public Rslt storeUserDat() {
		Rslt res = new Rslt( true );

		Rslt2DArray attrs = new Rslt2DArray( 2, 1 );
			String   val = getVal( "EMailAddr" );
			attrs.add( new String[] { "EMailAddr", val } );
		// Searches stored UserRegData nodes on this single EMailAddr pair; the first cell of the
		// first row becomes the UID.
		RsltTable UIDLst = m_xDB.getNodeLstByAttrs( "UserRegData", attrs );

		RsltXMLDoc xDoc = new RsltXMLDoc( "", "UserRegData", "QN.UserRegV01.dtd", null );
		if( res.checkRslt( xDoc ) ) {
			RsltXMLNode tNode = xDoc.getTopNode();
			if( UIDLst.getRowNum() > 0 )
				tNode.addAttribute( "UID", UIDLst.getCell( 0, 0 ) );	
			
			appAttr(tNode,"DateTime",false);
			appAttr(tNode,"EMailAddr",false);
			appAttr(tNode,"Mrktng",false);
			appAttr(tNode,"Name",false);
			appAttr(tNode,"Salut",false); 
			appAttr(tNode,"Surname",false);

			val = getVal("Prod");
			// With a non-empty Prod, a UserRegProd child holds text like "MACAddr: " followed by
			// the MACAddr value, and gets appAttr calls for Prod and AgrLic.
			if (val.length() > 0) {
				val = "MACAddr: ";
					val += getVal("MACAddr");
				RsltXMLNode node = tNode.appTxtNode("UserRegProd", val);
				appAttr(node,"Prod","Name",false);
				appAttr(node,"AgrLic",false);
			}
			// The builder's own status is folded in after the attribute calls, and save2DB runs
			// only if res is still OK.
			res.checkRslt(this);
		}
		if( res.isOK() ) {
			RsltString UID = save2DB( xDoc );
			res.checkRslt( UID );
		}
		return res;
	}

}

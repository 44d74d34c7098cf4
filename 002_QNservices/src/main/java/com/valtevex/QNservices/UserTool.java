/*
 * Reads user, role, product and group data through m_DB select and freeSelect, building each SQL
 * tail from fixed text plus caller values passed through sqlEsc. Role lookups return one matching
 * name in a RsltString, which is set only when the query result passes its check. Several user
 * lists pass through prepUserLst, which trims them to the licensed count from m_qConf and adds
 * each user's group as a second column. getSrvcLst(String) and getLst4Assgn build on getSrvcLst
 * and getCoordLst, and several methods check this object's own status before querying.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.DBacc.DBacc2;

public class UserTool extends QNDBacc2 {
	
	public UserTool( DBacc2 p_DB ) {
		super( p_DB );
	}

	/**
	 * True only when the select on Users returns at least one row with this exact Name.
	 */
	public boolean checkUser( String p_Id ) {
		boolean isOK = false;
		String tableName = "Users";
		String     appx = "WHERE Name = '" +sqlEsc( p_Id ) +"'";
		String[] colNames = { "Name" };
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		isOK = rTbl.isNotEmpty();
		return isOK;
	}
	
	public RsltTable getApplLst() {
		String tableName = "Prods";
		String     appx = " ORDER BY BINARY Name";
		String[] colNames = { "Name" };
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		return rTbl;
	}

	public RsltTable getCoordLst() {
		String stmnt = "SELECT DISTINCT ";
		// Coordinator roles are sp, co and dpl; DISTINCT keeps a user with several of them from
		// appearing twice, and the case-folded latin1 order decides which names survive the
		// licence cut below.
		String appx = " FROM UserRoles WHERE Role = 'sp' OR Role = 'co' OR Role = 'dpl'";
		appx += " ORDER BY LOWER( CONVERT( Name USING latin1 ))";
		String[] colNames = { "Name" };			
		RsltTable rTbl = m_DB.freeSelect( stmnt, colNames, appx );
		
		// Restrict number of users to licensed number;
		int lic = m_qConf.getLicNum();
		int x = rTbl.getRowNum();
		// With a licence count of 5 and 8 names, rows from index 5 up to 8 are removed, leaving
		// the first 5 in sort order.
		if( x > lic ) {	
			rTbl.removeRange( lic, x );
			x = lic;
		}
		return rTbl;
	}

	/**
	 * Returns the first Name holding p_role; the string stays empty unless the select passes its
	 * result check.
	 */
	public RsltString getByRole( String p_role ) {
		RsltString user = new RsltString( "" );
		String tableName = "UserRoles";
		String     appx = " WHERE Role = '" +sqlEsc( p_role ) +"' LIMIT 1";
		String[] colNames = { "Name" };		
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		if( user.checkRslt( rTbl ) )
			user.setString( rTbl.getCell( 0, 0 ) );
		return user;
	}

	public RsltString getByRole( String p_role1, String p_role2 ) {
		RsltString user = new RsltString( "" );
		String stmnt = "SELECT DISTINCT ";
		// Self-joins UserRoles so a name qualifies only if the same user holds both roles; LIMIT 1
		// takes one such user.
		String     appx = " FROM UserRoles a, UserRoles b "
				 		+" WHERE a.Role = '" +sqlEsc( p_role1 ) +"' AND b." +"Role" +" = '" +sqlEsc( p_role2 ) +"'"
				 		+" AND a.Name = b.Name LIMIT 1";
		String[] colNames = { "a.Name" };			 	
		RsltTable rTbl = m_DB.freeSelect( stmnt, colNames, appx );
		if( user.checkRslt( rTbl ) )
			user.setString( rTbl.getCell( 0, 0 ) );
		return user;
	}
	
	public RsltString getByRole( String p_role1, String p_role2, String p_role3 ) {
		RsltString user = new RsltString( "" );
		String stmnt = "SELECT DISTINCT ";
		// A third alias adds a third role, so the user must hold all three.
		String     appx = " FROM UserRoles a, UserRoles b, UserRoles c "
				 		+" WHERE a.Role = '" +sqlEsc( p_role1 ) +"' AND b." +"Role" +" = '" +sqlEsc( p_role2 ) +"'"
				 		    +" AND c." +"Role" + " = '" +sqlEsc( p_role3 ) +"'"
				 		+" AND a.Name = b.Name AND a.Name = c.Name LIMIT 1";
		String[] colNames = { "a.Name" };			 	
		RsltTable rTbl = m_DB.freeSelect( stmnt, colNames, appx );
		if( user.checkRslt( rTbl ) )
			user.setString( rTbl.getCell( 0, 0 ) );
		return user;
	}
	
	public RsltString getByRoleAppl( String p_role1, String p_role2, String p_appl ) {
		RsltString user = new RsltString( "" );
		String stmnt = "SELECT DISTINCT ";
		// Joining UserProds as c also requires the user to be listed for product p_appl.
		String     appx = " FROM UserRoles a, UserRoles b, UserProds c "
				 		+" WHERE a.Role = '" +sqlEsc( p_role1 ) +"' AND b." +"Role" +" = '" +sqlEsc( p_role2 ) +"'"
				 		    +" AND c." +"Prod" + " = '" +sqlEsc( p_appl ) +"'"
				 		+" AND a.Name = b.Name AND a.Name = c.Name LIMIT 1";
		String[] colNames = { "a.Name" };			 	
		RsltTable rTbl = m_DB.freeSelect( stmnt, colNames, appx );
		if( user.checkRslt( rTbl ) )
			user.setString( rTbl.getCell( 0, 0 ) );
		return user;
	}
	
	/**
	 * Finds a user who holds both roles, is assigned to p_appl, and whose Rel value is a prefix of
	 * p_rel. Candidates come ordered by Rel descending, and the first prefix match wins.
	 */
	public RsltString getByRoleApplRel( String p_role1, String p_role2, 
										String p_appl, String p_rel  ) {
		RsltString user = new RsltString( "" );
		String stmnt = "SELECT DISTINCT ";
		String     appx = " FROM UserRoles a, UserRoles b, UserProds c "
				 		+" WHERE a.Role = '" +sqlEsc( p_role1 ) +"' AND b." +"Role" +" = '" +sqlEsc( p_role2 ) +"'"
				 		    +" AND c." +"Prod" + " = '" +sqlEsc( p_appl ) +"'"
				 		+" AND a.Name = b.Name AND a.Name = c.Name";
				   appx += " ORDER by c." +"Rel" + " DESC";
		String[] colNames = { "a.Name", "c.Rel" };			 	
		RsltTable rTbl = m_DB.freeSelect( stmnt, colNames, appx );
		if( user.checkRslt( rTbl ) ) {
			int x = rTbl.getRowNum();
			int pl = p_rel.length();
			// Example: p_rel "4.2.1" with Rel rows "5", "4.2", "4". "5" differs from "4"; "4.2"
			// equals the first three characters, so its name is taken and i = x stops the loop. A
			// Rel longer than p_rel is skipped, and an empty Rel matches any p_rel.
			for( int i = 0; i < x; i++ ) {
				String sub = rTbl.getCell( 1, i );
				int l = sub.length();
				if( pl >= l ) {
					String tr = p_rel.substring( 0, l );
					if( sub.compareTo( tr ) == 0 ) {
						user.setString( rTbl.getCell( 0, i ) );
						i = x;
					}
				}
			}
		}
		return user;
	}

	/**
	 * The default name is passed as a third role, so the user must hold p_role1, p_role2 and
	 * p_def.
	 */
	public RsltString getDefaultByRole( String p_role1, String p_role2, String p_def ) {
		RsltString user =  getByRole( p_role1, p_role2, p_def );
		return user;
	}

	/**
	 * Likewise p_def acts as a second role that the user must also hold.
	 */
	public RsltString getDefaultByRole( String p_role, String p_def ) {
		RsltString user =  getByRole( p_role, p_def );
		return user;
	}

	/**
	 * Returns the user's UGroup as a plain String, or the empty string if the select fails its
	 * result check.
	 */
	public String getGroupForUser( String p_User ) {
		RsltString res = new RsltString("");
		String user = p_User; 
		String tableName = "Users";
			String[] colNames = { "UGroup" };
			String     appx = "WHERE Name = '" +sqlEsc( user ) +"'";
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		if( res.checkRslt( rTbl ) )
			res.setString( rTbl.getCell(0, 0 ) );
		return res.getString();
	}
	
	/**
	 * Returns the first user with role sp. A failed status on this object is copied into the
	 * result without querying, and a successful but empty select becomes an error.
	 */
	public RsltString getIssSuper() {
		RsltString res = new RsltString( true );
		if ( notOK() )
			res.setRsltStat( this );
		else {
			String tableName = "UserRoles";
				String     appx = "WHERE Role = 'sp'";
				String[] colNames = { "Name" };
			RsltTable rTbl = m_DB.select( tableName, colNames, appx );
			if ( res.checkRslt( rTbl ) ) {
				if ( rTbl.isNotEmpty() )
					res.setString( rTbl.getCell(0, 0 ) );
				else
					res.setInError( "getSuper(): not found." );
			}
		}
		return res;
	}
	
	/**
	 * Coordinators come first, then a "---" separator row, then the service users of p_Group are
	 * merged in by column 0. Every row, the separator included, is paired with its group by a
	 * separate Users query per row.
	 */
	public RsltTable getLst4Assgn( String p_Group ) {
		RsltTable aTbl = getCoordLst();
		aTbl.add( new String[] { "---" } );
		RsltTable bTbl = getSrvcLst( p_Group );
		aTbl.merge( bTbl, 0 );
		
		int x = aTbl.getRowNum();
		RsltTable rTbl = new RsltTable( 2, x );
		for ( int i = 0; i < x; i++ ) {
			String user = aTbl.getCell( 0, i );
			rTbl.add( new String[] { user, getGroupForUser( user ) } );
		}
		
		return rTbl;
	}

	public RsltTable getShpSrvcLst() {
		RsltTable rTbl = new RsltTable();
		RsltTable aTbl = new RsltTable();
		aTbl.setOK();
		rTbl.setOK();

		// The query runs only when aTbl's check of this object passes, and prepUserLst runs only
		// when rTbl's check of aTbl passes; otherwise rTbl is returned as it stands.
		if( aTbl.checkRslt( this ) ) {
			String stmnt = "SELECT DISTINCT ";
			String     appx = " FROM UserRoles"
				     		+" WHERE Role = 'adm' OR Role = 'dpl' "
				     			+"OR Role = 'prod' OR Role = 'sp' OR Role = 'sysTst'" 
			 		+" ORDER BY LOWER( CONVERT( Name USING latin1 ))";
			String[] colNames = { "Name" };		
			aTbl = m_DB.freeSelect( stmnt, colNames, appx );
		}
		
		if( rTbl.checkRslt( aTbl ) ) 
			rTbl = prepUserLst( aTbl );
			
		return rTbl;
	}

	public RsltTable getSrvcLst() {
		RsltTable rTbl = new RsltTable();
		RsltTable aTbl = new RsltTable();
		aTbl.setOK();
		rTbl.setOK();

		if( aTbl.checkRslt( this ) ) {
			String stmnt = "SELECT DISTINCT ";
			// Service roles are sp, ba, co, dev, tst, dpl, lvl1, lvl2 and lvl3; prepUserLst adds
			// the group column that getSrvcLst(String) filters on.
			String     appx = " FROM UserRoles"
				     		+" WHERE Role = 'sp' OR Role = 'ba' OR Role = 'co'" 
				     			+" OR Role = 'dev' OR Role = 'tst'" 
				     			+" OR Role = 'dpl' OR Role = 'lvl1'"
				     			+" OR Role = 'lvl2' OR Role = 'lvl3'"
			 		+" ORDER BY LOWER( CONVERT( Name USING latin1 ))";
			String[] colNames = { "Name" };		
			aTbl = m_DB.freeSelect( stmnt, colNames, appx );
		}
		
		if( rTbl.checkRslt( aTbl ) ) 
			rTbl = prepUserLst( aTbl );
			
		return rTbl;
	}

	public RsltTable getSrvcLst( String p_Group ) {
		RsltTable rTbl = getSrvcLst();
		// An empty p_Group skips filtering and returns the full list.
		if ( rTbl.isOK() && p_Group.length() > 0 ) {
			String tGrp = p_Group;
			int x = rTbl.size();
			int i = 0;
			// Keeps only rows whose group equals p_Group exactly. A removal shrinks x and leaves i
			// unchanged, so the row shifted into slot i is checked next. Example: groups A, B, A
			// with p_Group A removes index 1 and leaves two rows.
			while ( i < x ) {
				String cGrp = rTbl.getCell( 1, i );
				if ( tGrp.compareTo( cGrp ) != 0 ) {
					rTbl.remove( i );
					--x;
				} else
				  ++i;
			}
		}
		return rTbl;
	}

	public RsltTable getUGroupLst() {
		String tableName = "UGroups";
		String     appx = " ORDER BY LOWER( CONVERT( Name USING latin1 ))"; 
		String[] colNames = { "Name" };
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		return rTbl;
	}

	public RsltTable getUserLst() {
		String tableName = "Users";
		// All users in case-folded latin1 order, then trimmed and paired with groups by
		// prepUserLst.
		String     appx = " ORDER BY LOWER( CONVERT( Name USING latin1 ))";
		String[] colNames = { "Name" };
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		if( rTbl.isOK() ) 
			rTbl = prepUserLst( rTbl );
		return rTbl;
	}

	public RsltTable getUserLst( String p_role ) {
		String tableName = "UserRoles";
		// Users holding p_role, sorted and passed through prepUserLst like the full list.
		String     appx = " WHERE Role = '" +sqlEsc( p_role ) +"'";
			       appx += " ORDER BY LOWER( CONVERT( Name USING latin1 ))";
		String[] colNames = { "Name" };		
		RsltTable rTbl = m_DB.select( tableName, colNames, appx );
		if( rTbl.isOK() ) 
			rTbl = prepUserLst( rTbl );
		return rTbl;
	}

	/**
	 * Uses only the first Role row for the name. With several roles the pick depends on database
	 * order, since there is no ORDER BY, and no row leaves the string unset.
	 */
	public RsltString getUserRole( String p_Name ) {
		RsltString role = new RsltString( true );
		if( role.checkRslt( this ) ) {
			String tableName = "UserRoles";
				String     appx = "WHERE Name = '" +sqlEsc( p_Name ) +"'";
				String[] colNames = { "Role" };		
			RsltTable rTbl = m_DB.select( tableName, colNames, appx );
			role.checkRslt( rTbl, true );
			if( rTbl.size() > 0 ) {
				String val = rTbl.getCell( 0, 0 );
				role.setString( val );
			}
		}
		return role;
	}
	
	//=== PRIVATE =================================================================================
	//                                METHODS
	
	// Escapes a value for use inside a single-quoted SQL literal.
	private static String sqlEsc( String p_Val ) {
		if( p_Val == null )
			return null;
		// Example: O'Brien becomes O''Brien and a\b becomes a\\b. A null input comes back as null,
		// which string concatenation writes as the text null.
		return p_Val.replace( "\\", "\\\\" ).replace( "'", "''" );
	}
	
	/**
	 * Calls removeRange on the given table itself, so the caller's table is trimmed to the licence
	 * count too. It then builds a two-column name and group table with one Users query per name;
	 * licence 3 and 5 names gives 3 rows.
	 */
	private RsltTable prepUserLst( RsltTable p_UserLst ) {
		RsltTable rTbl = new RsltTable();
		
		// Restrict number of users to licensed number;
		int lic = m_qConf.getLicNum();
		int x = p_UserLst.getRowNum();
		if( x > lic ) {	
			p_UserLst.removeRange( lic, x );
			x = lic;
		}
		
		rTbl.setColSize( 2 );
		for( int i = 0; i < x; i++ ) {
			String aUser = p_UserLst.getCell( 0, i );
			String aGrp = getGroupForUser( aUser );
			rTbl.add( new String[] { aUser, aGrp } );
		}
		return rTbl;
	}

}

/*
 * Builds tables of documents from the XML database. Each public method selects node UIDs of one
 * element type (Fix, IssReport, ProbReport, ChgReq or ShpDoc) by attribute filters, exclusion rows
 * or full-text search. A fill helper then reads each UID's attributes into a String[] row of a
 * Rslt2DArray. Selection helpers turn each non-empty argument into a key/value row and call
 * getNodes, getNodesByAttr or getNodesByAttrExclByAttr on the inherited m_xDB. An empty string
 * means no filter, and every result that is not OK gets the failing method's name appended.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt2DArray;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SetList;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLDB.XMLDB;

  /**
   * Every node and attribute lookup goes through the inherited m_xDB. The class declares no fields
   * of its own, so each call works only from its arguments and the database.
   */
  public class QNDocLstr
extends QNxDBbridge
{
  
  /**
   * Hands the DBacc2 handle to the superclass constructor and initialises nothing else; the other
   * two constructors do the same with their arguments.
   */
  public QNDocLstr( DBacc2 p_DBacc )
  {
    super( p_DBacc );
  }

  public QNDocLstr( XMLDB p_xDB )
  {
    super( p_xDB );
  }

  public QNDocLstr( DBacc2 p_DBacc, String p_UIDsrvHostName )
  {
    super( p_DBacc, p_UIDsrvHostName );
  }


  
  /**
   * Turns Fix UIDs into 11-cell rows: UID, assigned user, Appl, Fctn, Title, FixStat, date of
   * DateTime, DateTimeShip, ShipRel, Ticket of the referenced problem report, and group. A
   * non-empty filter argument fills its cell directly, because callers selected the list with that
   * same value. With every argument empty, as from findFix, all cells are read from the node. A
   * null argument throws inside the try and becomes the result's error status.
   */
  protected Rslt2DArray fillUpFxLst( SetList p_UIDLst, String p_Author, String p_Group, String p_Appl, String p_Fctn, String p_FixStat ) 
  {
    boolean filterGrp = false;
    boolean required = true;
    int cols = 11;
      Rslt2DArray fixLst = new Rslt2DArray( cols );
    // One UserTool per call serves the group lookup for every row.
    UserTool uTool = new UserTool( m_xDB.m_DB );

  try
  {
    
    // An empty p_Group disables group filtering; any other value must equal the user's group
    // exactly under compareTo.
    if( p_Group.length() > 0 )
      filterGrp = true;

    int x = p_UIDLst.size();

    // Status is set before the loop, so an empty UID list returns this result with no rows.
    fixLst.setOK();
    for( int i=0; i < x; i++ )
    {
      String UID = p_UIDLst.get( i );

      {
        // Reset for each UID because the previous row may have cleared it.
        required = true;

        String author;
        // getFixUIDLst matched p_Author against Assignd, so it can stand in for the lookup. The
        // group below is then derived from this value rather than from the node.
        if( p_Author.length() > 0 )
          author = p_Author;
        else
        {
          RsltString val = m_xDB.getAttrVal( UID, "Assignd" );
          author = val.getString();
        }


        // Example: p_Group "QA" and the user's group "Dev" give a non-zero compareTo, so required
        // turns false and the UID gets no row.
        String cGrp = uTool.getGroupForUser( author );
        if( filterGrp && p_Group.compareTo( cGrp ) != 0 )
          required = false;

        if( required )
        {
          String[] data = new String[cols];
          
          data[0] = UID;
          data[1] = author;

          if( p_Appl.length() > 0 )
            data[2] = p_Appl;
          else
          {
            RsltString val = m_xDB.getAttrVal( UID, "Appl" );
            data[2] = val.getString();
          }

          if( p_Fctn.length() > 0 )
            data[3] = p_Fctn;
          else
          {
            RsltString val = m_xDB.getAttrVal( UID, "Fctn" );
            data[3] = val.getString();
          }

          RsltString val = m_xDB.getAttrVal( UID, "Title" );
          data[4] = val.getString();


          if( p_FixStat.length() > 0 )
            data[5] = p_FixStat;
          else
          {
            val = m_xDB.getAttrVal( UID, "FixStat" );
            data[5] = val.getString();
          }

          val = m_xDB.getAttrVal( UID, "DateTime" );
          // Only the date portion of the ISO date-time is kept here, whereas DateTimeShip in cell
          // 7 is stored as read.
          data[6] = BTools.getDateFromISODateTime( val.getString() );
          
          val = m_xDB.getAttrVal( UID, "DateTimeShip" );
          data[7] = val.getString();

          val = m_xDB.getAttrVal( UID, "ShipRel" );
          data[8] = val.getString();

          // Three chained lookups: the first RefProbRep child of this fix, that child's RefUID,
          // then the Ticket attribute of the node it names. Each string returned feeds the next
          // getAttrVal.
          val = m_xDB.getFirstUIDByParent( "RefProbRep", UID );
          val = m_xDB.getAttrVal( val.getString(), "RefUID" );
          val = m_xDB.getAttrVal( val.getString(), "Ticket" );
          data[9] = val.getString();

          // The group computed for the filter check is reused as the last column instead of being
          // looked up again.
          data[10] = cGrp;

          fixLst.add( data );
      }}
    }
  }
  
  catch( Exception excp )
  {
    // Exceptions do not propagate; callers see them only through the returned result's status.
    fixLst.setRsltByExcp( excp );
  }

  // Each layer that sees a failed result appends its own name, so a failure inside this helper
  // collects one entry per enclosing call.
  if( fixLst.notOK() )
    fixLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.fillUpFxLst(...)' failed.");

  return fixLst;
  }


  
  /**
   * Turns IssReport UIDs into 10-cell rows: UID, Author, Assignd, group, IssNum, Proj, Title,
   * IssType, Prio, IssStat. Unlike fillUpFxLst, the group always comes from the node's Assignd,
   * and p_Author fills only the Author cell. Other non-empty filter arguments replace their
   * lookups, and p_Group drops rows by exact group match.
   */
  protected Rslt2DArray fillUpIssLst( SetList p_UIDLst, String p_Author, String p_Group, String p_Proj, String p_Prio, String p_IssType, String p_IssStat, String p_IssNum ) 
  {
    boolean filterGrp = false;
    boolean required = true;
    int cols = 10;
    Rslt2DArray datLst = new Rslt2DArray( cols );
    UserTool uTool = new UserTool( m_xDB.m_DB );

  try
  {
    
    if( p_Group.length() > 0 )
      filterGrp = true;

    int x = p_UIDLst.size();

    datLst.setOK();
    for( int i=0; i < x; i++ )
    {
      String UID = p_UIDLst.get( i );

      {
        // Assignd is always read, since the group check needs it whether or not a filter was
        // given.
        RsltString val = m_xDB.getAttrVal( UID, "Assignd" );
        String assgnd = val.getString();
        
        
        String cGrp = uTool.getGroupForUser( assgnd );
       
        // required is not reset per UID. That holds because with a group filter both branches
        // assign it, and without one it keeps its initial true.
        if( filterGrp )
        {
        	if( p_Group.compareTo( cGrp ) == 0 )
        		required = true;
            else
            	required = false;
        }	
        
        if( required )
        {
          String[] data = new String[cols];
          
          data[0] = UID;
          // Cells 2 and 3 reuse the values from the group check, so no second lookup is needed.
          data[2] = assgnd;
          data[3] = cGrp;

          if( p_Author.length() > 0 )
            data[1] = p_Author;
          else
          {
            val = m_xDB.getAttrVal( UID, "Author" );
            data[1] = val.getString();
          }
          
          if( p_IssNum.length() > 0 )
            data[4] = p_IssNum;
          else
          {
            val = m_xDB.getAttrVal( UID, "IssNum" );
            data[4] = val.getString();
          }

          if( p_Proj.length() > 0 )
            data[5] = p_Proj;
          else
          {
            val = m_xDB.getAttrVal( UID, "Proj" );
            data[5] = val.getString();
          }

          val = m_xDB.getAttrVal( UID, "Title" );
          data[6] = val.getString();


          if( p_IssType.length() > 0 )
            data[7] = p_IssType;
          else
          {
            val = m_xDB.getAttrVal( UID, "IssType" );
            data[7] = val.getString();
          }

          if( p_Prio.length() > 0 )
            data[8] = p_Prio;
          else
          {
            val = m_xDB.getAttrVal( UID, "Prio" );
            data[8] = val.getString();
          }
          
          if( p_IssStat.length() > 0 )
            data[9] = p_IssStat;
          else
          {
            val = m_xDB.getAttrVal( UID, "IssStat" );
            data[9] = val.getString();
          }

          datLst.add( data );
      }}
    }
  }
  
  catch( Exception excp )
  {
    datLst.setRsltByExcp( excp );
  }

  if( datLst.notOK() )
    datLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.fillUpIssLst(...)' failed.");

  return datLst;
  }


  
  /**
   * Generic row builder for parameter-driven queries. After UID and group, each row holds one cell
   * per row of p_ParamLst, read by the attribute name in that row's column 0. Every parameter row
   * becomes an output column, including those with empty values that getRepUIDLst skipped as
   * filters. Example: parameter rows (Prio, "1") and (Title, "") give rows of UID, group, Prio
   * value and Title value.
   */
  protected Rslt2DArray fillUpLst( SetList p_UIDLst, Rslt2DArray p_ParamLst, String p_Group ) 
  {
    boolean filterGrp = false;
    boolean required = true;
    int cols = 16;
      Rslt2DArray docLst = new Rslt2DArray( cols );
    UserTool uTool = new UserTool( m_xDB.m_DB );

  try
  {
    
    if( p_Group.length() > 0 )
      filterGrp = true;

    int x = p_UIDLst.size();

    docLst.setOK();
    for( int i=0; i < x; i++ )
    {
      String UID = p_UIDLst.get( i );

      {
        // The assigned user is read for every UID, even when no group filter is set, because the
        // group is always written into cell 1.
        RsltString val = m_xDB.getAttrVal( UID, "Assignd" );
        String assgnd = val.getString();
               
        String cGrp = uTool.getGroupForUser( assgnd );
        if( filterGrp )
        {
          if( p_Group.compareTo( cGrp ) == 0 )
            required = true;
          else
            required = false;
        }
        
        
        if( required )
        {
          // first two columns hold UID and group, followed by the requested attributes
          String[] data = new String[cols+2];
          
          data[0] = UID;
          data[1] = cGrp;
    

          // The row array has 18 slots, leaving room for 16 parameter rows after the two leading
          // cells. A 17th row would raise ArrayIndexOutOfBoundsException, which the catch below
          // turns into the result status.
          int y = p_ParamLst.getRowNum();
          for( int k=0; k < y; k++ )
          {
            val = m_xDB.getAttrVal( UID, p_ParamLst.getCell( 0, k ) );
            data[k+2] = val.getString();
          }

          docLst.add( data );
        }
      }
    }
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK() )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.fillUpLst(...)' failed.");

  return docLst;
  }



  /**
   * Turns ProbReport UIDs into 16-cell rows: UID, Author, Assignd, group, Ticket, Appl, Fctn,
   * Title, ProbClass, Prio, ProbStat, PSource, ExtID, DateTime, IsCR, CRNum. Group filtering, and
   * the rule that a non-empty argument replaces its lookup, work as in fillUpIssLst. Title,
   * Assignd and DateTime are always read.
   */
  protected Rslt2DArray fillUpPRLst( SetList p_UIDLst, String p_Author, String p_Group, String p_Appl, String p_Fctn, String p_Prio, String p_ProbClass, String p_ProbStat, String p_Ticket, String p_PSource, String p_ExtID, String p_isCR, String p_CRNum ) 
  {
    boolean filterGrp = false;
    boolean required = true;
    int cols = 16;
    Rslt2DArray docLst = new Rslt2DArray( cols );
    UserTool uTool = new UserTool( m_xDB.m_DB );

  try
  {
    
    if( p_Group.length() > 0 )
      filterGrp = true;

    int x = p_UIDLst.size();

    docLst.setOK();
    for( int i=0; i < x; i++ )
    {
      String UID = p_UIDLst.get( i );

      {
        RsltString val = m_xDB.getAttrVal( UID, "Assignd" );
        String assgnd = val.getString();
        
        
        String cGrp = uTool.getGroupForUser( assgnd );
       
        if( filterGrp )
        {
        	if( p_Group.compareTo( cGrp ) == 0 )
        		required = true;
            else
            	required = false;
        }	
        
        if( required )
        {
          String[] data = new String[cols];
          
          data[0] = UID;
          // The assigned user already read for the group check is stored here without a second
          // lookup.
          data[2] = assgnd;
          data[3] = cGrp;

          if( p_Author.length() > 0 )
            data[1] = p_Author;
          else
          {
            val = m_xDB.getAttrVal( UID, "Author" );
            data[1] = val.getString();
          }

          
          if( p_Ticket.length() > 0 )
            data[4] = p_Ticket;
          else
          {
            val = m_xDB.getAttrVal( UID, "Ticket" );
            data[4] = val.getString();
          }

          
          if( p_Appl.length() > 0 )
            data[5] = p_Appl;
          else
          {
            val = m_xDB.getAttrVal( UID, "Appl" );
            data[5] = val.getString();
          }

          
          if( p_Fctn.length() > 0 )
            data[6] = p_Fctn;
          else
          {
            val = m_xDB.getAttrVal( UID, "Fctn" );
            data[6] = val.getString();
          }

          
          val = m_xDB.getAttrVal( UID, "Title" );
          data[7] = val.getString();


          if( p_ProbClass.length() > 0 )
            data[8] = p_ProbClass;
          else
          {
            val = m_xDB.getAttrVal( UID, "ProbClass" );
            data[8] = val.getString();
          }


          if( p_Prio.length() > 0 )
            data[9] = p_Prio;
          else
          {
            val = m_xDB.getAttrVal( UID, "Prio" );
            data[9] = val.getString();
          }

          
          if( p_ProbStat.length() > 0 )
            data[10] = p_ProbStat;
          else
          {
            val = m_xDB.getAttrVal( UID, "ProbStat" );
            data[10] = val.getString();
          }

          
          if( p_PSource.length() > 0 )
            data[11] = p_PSource;
          else
          {
            val = m_xDB.getAttrVal( UID, "PSource" );
            data[11] = val.getString();
          }

          
          if( p_ExtID.length() > 0 )
            data[12] = p_ExtID;
          else
          {
            val = m_xDB.getAttrVal( UID, "ExtID" );
            data[12] = val.getString();
          }

          
          // Kept as read, not reduced to its date as fillUpFxLst does.
          val = m_xDB.getAttrVal( UID, "DateTime" );
          data[13] = val.getString();

          if( p_isCR.length() > 0 )
            data[14] = p_isCR;
          else
          {
            val = m_xDB.getAttrVal( UID, "IsCR" );
            data[14] = val.getString();
          }
          

          if( p_CRNum.length() > 0 )
            data[15] = p_CRNum;
          else
          {
            val = m_xDB.getAttrVal( UID, "CRNum" );
            data[15] = val.getString();
          }
          
          docLst.add( data );
      }}
    }
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK() )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.fillUpPRLst(...)' failed.");

  return docLst;
  }


  
  /**
   * Builds 9-cell ShpDoc rows: UID, Author, DateTime, Appl, ShipRel, DateTimeShip, Cmnt, ShipStat,
   * Assignd. There is no group filter and no argument shortcuts, so each row costs eight attribute
   * reads.
   */
  protected Rslt2DArray fillUpShpLst( SetList p_UIDLst ) 
  {
    int cols = 9;
      Rslt2DArray shpLst = new Rslt2DArray( cols );

  try
  {
    
    int x = p_UIDLst.size();

    shpLst.setOK();
    for( int i=0; i < x; i++ )
    {
      String[] data = new String[cols];
      String UID = p_UIDLst.get( i );

      data[0] = UID;

      RsltString val = m_xDB.getAttrVal( UID, "Author" );
      data[1] = val.getString();

      val = m_xDB.getAttrVal( UID, "DateTime" );
      data[2] = val.getString();

      val = m_xDB.getAttrVal( UID, "Appl" );
      data[3] = val.getString();

      val = m_xDB.getAttrVal( UID, "ShipRel" );
      data[4] = val.getString();

      val = m_xDB.getAttrVal( UID, "DateTimeShip" );
      data[5] = val.getString();

      val = m_xDB.getAttrVal( UID, "Cmnt" );
      data[6] = val.getString();

      val = m_xDB.getAttrVal( UID, "ShipStat" );
      data[7] = val.getString();

      val = m_xDB.getAttrVal( UID, "Assignd" );
      data[8] = val.getString();

      shpLst.add( data );
    }
  }
  
  catch( Exception excp )
  {
    shpLst.setRsltByExcp( excp );
  }

  if( shpLst.notOK() )
    shpLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.fillUpShpLst(...)' failed.");

  return shpLst;
  }


  
  /**
   * Full-text search over Fix nodes. The search runs only when checkRslt on this object returns
   * true, and the fill only when the UID list passes the same check. Otherwise the result created
   * at the top is returned. fillUpFxLst gets all-empty filters, so every cell is read and no group
   * filter applies.
   */
  public Rslt2DArray findFix( String p_Text, boolean p_CaseSens ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    if( docLst.checkRslt( this ) )
    {
      SetList repUIDLst = findDocUIDLst( "Fix", p_Text, p_CaseSens );
      if( docLst.checkRslt( repUIDLst ) )
        docLst = fillUpFxLst( repUIDLst, "", "", "", "", "" );
    }
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.findFix(...)' failed.");

  return docLst;
  }


  
  /**
   * Same flow as findFix over IssReport nodes; fillUpIssLst receives seven empty filters.
   */
  public Rslt2DArray findIss( String p_Text, boolean p_CaseSens ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    if( docLst.checkRslt( this ) )
    {
      SetList repUIDLst = findDocUIDLst( "IssReport", p_Text, p_CaseSens );
      if( docLst.checkRslt( repUIDLst ) )
        docLst = fillUpIssLst( repUIDLst, "", "", "", "", "", "", "" );
    }
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.findIss(...)' failed.");

  return docLst;
  }


  
  /**
   * Same flow as findFix over ProbReport nodes; fillUpPRLst receives twelve empty arguments.
   */
  public Rslt2DArray findPRs( String p_Text, boolean p_CaseSens ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    if( docLst.checkRslt( this ) )
    {
      SetList repUIDLst = findDocUIDLst( "ProbReport", p_Text, p_CaseSens );
      if( docLst.checkRslt( repUIDLst ) )
        docLst = fillUpPRLst( repUIDLst, "", "", "", "", "", "", "", "", "", "", "", "" );
    }
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.findPRs(...)' failed.");

  return docLst;
  }


  
  /**
   * Wrapper over m_xDB.getDocUIDsByVal that passes the element type and case flag through and tags
   * a failed list with this method's name. No exception handling here; callers wrap it in their
   * try.
   */
  protected SetList findDocUIDLst( String p_ElemType, String p_Text, boolean p_CaseSens ) 
  {
    SetList docUIDLst = m_xDB.getDocUIDsByVal( p_ElemType, p_Text, p_CaseSens ); 

  if( docUIDLst.notOK( true ) )
    docUIDLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.findDocUIDLst(...)' failed.");

  return docUIDLst;
  }


  /**
   * Filtered Fix list without any FixStat exclusion, since getFixUIDLst gets p_WO false. The same
   * values go on to fillUpFxLst, which copies the given ones into cells and applies p_Grp as a row
   * filter.
   */
  public Rslt2DArray getAllFixLst( String p_Author, String p_Grp, String p_Appl, String p_Fctn, String p_FixStat ) 
  {
    Rslt2DArray fixLst = new Rslt2DArray( true );

  try
  {
    if( fixLst.checkRslt( this ) )
    {
      SetList repUIDLst = getFixUIDLst( p_Author, p_Grp, p_Appl, p_Fctn, p_FixStat, false, "" );
      if( fixLst.checkRslt( repUIDLst ) )
        fixLst = fillUpFxLst( repUIDLst, p_Author, p_Grp, p_Appl, p_Fctn, p_FixStat );
    }
  }
  
  catch( Exception excp )
  {
    fixLst.setRsltByExcp( excp );
  }

  if( fixLst.notOK() )
    fixLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getAllFixLst(...)' failed.");

  return fixLst;
  }


  
  /**
   * Parameter-driven ChgReq list. getRepUIDLst applies the filter and exclusion rows. A non-empty
   * search text also runs findDocUIDLst and combines both lists through intersect before filling.
   * Unlike the find methods, nothing is checked against this object before querying.
   */
  public Rslt2DArray getCRData( Rslt2DArray p_ParamLst, Rslt2DArray p_WOAttrLst, String p_Group, String p_SrchText, boolean p_SrchCaseSens ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    SetList repUIDLst1 = getRepUIDLst( p_ParamLst, p_WOAttrLst, "ChgReq" ); 
    if( p_SrchText.length() > 0 )
    {
      SetList repUIDLst2 = findDocUIDLst( "ChgReq", p_SrchText, p_SrchCaseSens );
      // repUIDLst1, after intersect, is the list that checkRslt tests and fillUpLst reads.
      repUIDLst1.intersect( repUIDLst2 );
    }

    if( docLst.checkRslt( repUIDLst1 ) )
      docLst = fillUpLst( repUIDLst1, p_ParamLst, p_Group );
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getCRData(...)' failed.");

  return docLst;
  }


  
  /**
   * Like getAllFixLst, except that getFixUIDLst gets p_WO true with "cl". Fixes whose FixStat
   * equals "cl" are excluded even when no other filter is set.
   */
  public Rslt2DArray getFixLst( String p_Author, String p_Grp, String p_Appl, String p_Fctn, String p_FixStat ) 
  {
    Rslt2DArray fixLst = new Rslt2DArray( true );

  try
  {
    if( fixLst.checkRslt( this ) )
    {
      SetList fixUIDLst = getFixUIDLst( p_Author, p_Grp, p_Appl, p_Fctn, p_FixStat, true, "cl" );
      if( fixLst.checkRslt( fixUIDLst ) )
        fixLst = fillUpFxLst( fixUIDLst, p_Author, p_Grp, p_Appl, p_Fctn, p_FixStat );
      }
  }
  
  catch( Exception excp )
  {
    fixLst.setRsltByExcp( excp );
  }

  if( fixLst.notOK() )
     fixLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getFixLst(...)' failed.");

  return fixLst;
  }

  
  
  /**
   * Builds (name, value) rows from each non-empty argument and picks the query. With no filters
   * and no exclusion it takes all Fix nodes. With p_WO it uses getNodesByAttrExclByAttr; otherwise
   * it uses getNodesByAttr. Example: p_Appl "X" with p_WO false gives size 1 and getNodesByAttr
   * with the single row (Appl, X).
   */
  protected SetList getFixUIDLst( String p_Author, String p_Grp, String p_Appl, String p_Fctn, String p_FixStat, boolean p_WO, String p_WOStat ) 
  {
    SetList repUIDLst = null;
  
  String elemType = "Fix";

  int size = 0;

  Rslt2DArray attrLst = new Rslt2DArray( 2 );
  Rslt2DArray woAttrLst = new Rslt2DArray( 2 );

  // p_Author is matched against Assignd, not Author, which is why fillUpFxLst shows it as the
  // assigned user.
  if( p_Author.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Assignd";
             keyVal[1] = p_Author;
    attrLst.add( keyVal );
    size++;
  }

  if( p_Appl.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Appl";
             keyVal[1] = p_Appl;
    attrLst.add( keyVal );
    size++;
  }

  if( p_Fctn.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Fctn";
             keyVal[1] = p_Fctn;
    attrLst.add( keyVal );
    size++;
  }

  if( p_FixStat.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "FixStat";
             keyVal[1] = p_FixStat;
    attrLst.add( keyVal );
    size++;
  }

  // The exclusion row is added whenever p_WO is true, even if p_WOStat is empty.
  if( p_WO )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "FixStat";
             keyVal[1] = p_WOStat;
    woAttrLst.add( keyVal );
  }

  // size counts the filter rows above. When p_WO is true the exclusion query runs even at size 0,
  // with an empty filter list.
  if( size < 1 && !p_WO )
    repUIDLst = m_xDB.getNodes( elemType ); 
  else
    if( p_WO )
       repUIDLst = m_xDB.getNodesByAttrExclByAttr( elemType, attrLst, woAttrLst );
    else
       repUIDLst = m_xDB.getNodesByAttr( elemType, attrLst );

    if( repUIDLst.notOK( true ) )
    repUIDLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getFixUIDLst(...)' failed.");

  return repUIDLst;
  }


  
  /**
   * Issue-report list. p_Author and p_Assgn filter the query, while p_Group only filters rows
   * afterwards in fillUpIssLst. p_Assgn is not passed on, so the Assignd cell always comes from
   * the node. There is no checkRslt on this object first.
   */
  public Rslt2DArray getIssRepLst( String p_Author, String p_Assgn, String p_Group, String p_Proj, String p_Prio, String p_IssType, String p_IssStat, String p_IssNum, String[] p_WOStatLst ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    SetList issRepUIDLst = getIssRepUIDLst( p_Author, p_Assgn, p_Proj, p_Prio, p_IssType, p_IssStat, p_IssNum, p_WOStatLst );
    if( docLst.checkRslt( issRepUIDLst ) )
      docLst = fillUpIssLst( issRepUIDLst, p_Author, p_Group, p_Proj, p_Prio, p_IssType, p_IssStat, p_IssNum );
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getIssRepLst(...)' failed.");

  return docLst;
  }

  
  /**
   * Same three-way query choice as getFixUIDLst, with one IssStat exclusion row per entry of
   * p_WOStatLst. Example: p_Prio "1" and p_WOStatLst {"a","b"} give one filter row and two
   * exclusion rows, (IssStat, a) and (IssStat, b), then the exclusion query. An empty array means
   * no exclusion; a null array throws at .length.
   */
  protected SetList getIssRepUIDLst( String p_Author, String p_Assgn, String p_Proj, String p_Prio, String p_IssType, String p_IssStat, String p_IssNum, String[] p_WOStatLst ) 
  {
    boolean isWO = false;
    SetList repUIDLst = null;
  
  String elemType = "IssReport";

  int size = 0;

  Rslt2DArray attrLst = new Rslt2DArray( 2 );
  Rslt2DArray woAttrLst = new Rslt2DArray( 2 );

  
  if( p_Author.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Author";
             keyVal[1] = p_Author;
    attrLst.add( keyVal );
    size++;
  }

  
  if( p_Assgn.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Assignd";
             keyVal[1] = p_Assgn;
    attrLst.add( keyVal );
    size++;
  }


  if( p_Proj.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Proj";
             keyVal[1] = p_Proj;
    attrLst.add( keyVal );
    size++;
  }

  if( p_Prio.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Prio";
             keyVal[1] = p_Prio;
    attrLst.add( keyVal );
    size++;
  }

  if( p_IssType.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "IssType";
             keyVal[1] = p_IssType;
    attrLst.add( keyVal );
    size++;
  }

  if( p_IssStat.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "IssStat";
             keyVal[1] = p_IssStat;
    attrLst.add( keyVal );
    size++;
  }

  if( p_IssNum.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "IssNum";
             keyVal[1] = p_IssNum;
    attrLst.add( keyVal );
    size++;
  }


  // Exclusion is switched on by the array's length alone, independent of how many filter rows were
  // built.
  int x = p_WOStatLst.length;
  if( x > 0 )
    isWO = true;

  for( int i=0; i<x; i++ )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "IssStat";
             keyVal[1] = p_WOStatLst[i];
    woAttrLst.add( keyVal );
  }


  if( size < 1 && !isWO )
    repUIDLst = m_xDB.getNodes( elemType ); 
  else
  {
    if( isWO )
       repUIDLst = m_xDB.getNodesByAttrExclByAttr( elemType, attrLst, woAttrLst );
    else
       repUIDLst = m_xDB.getNodesByAttr( elemType, attrLst );
  }

  if( repUIDLst.notOK( true ) )
    repUIDLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getIssRepUIDLst(...)' failed.");

  return repUIDLst;
  }



  /**
   * Retrieves last shipment-release made for this FIX
   * @param p_UID of the FIX
   * @return Rslt-String containing the release
   */
  public RsltString getLastFixShpRel( String p_UID ) 
  {
  // Starts as NOT_FOUND. With no RefFix children the loop is skipped and this status is returned
  // with no string set.
  RsltString rel = new RsltString();
  rel.setRsltStat(RsltStatVal.NOT_FOUND);

  // Each RefFix child of the given UID names another node through RefUID, and that node's
  // DateTimeShip and ShipRel form one two-cell row.
  SetList uidLst = m_xDB.getUIDLstByParent("RefFix", p_UID );
  int x = uidLst.size();
  Rslt2DArray relLst = new Rslt2DArray( 2, x );
  for( int i=0; i < x; i++ )
  {
    String aUID = uidLst.get(i);
    aUID = m_xDB.getAttrVal( aUID, "RefUID" ).getString();
    String[] rw = new String[2];
    rw[0] = m_xDB.getAttrVal( aUID, "DateTimeShip").getString();
    rw[1] = m_xDB.getAttrVal( aUID, "ShipRel").getString();
    relLst.add(rw);
  }
  if( x > 0 )
  {
    relLst.sort(0,true,false);	// sort by shipment date
    // getCell takes column then row, so this is the ShipRel of whichever entry the sort put in row
    // 0.
    rel.setString( relLst.getCell(1,0) );
  }
  return rel;
  }


  /**
   * Parameter-driven ProbReport list. It matches getTRData without the text search, but first
   * requires checkRslt on this object to pass.
   */
  public Rslt2DArray getProbRepLst( Rslt2DArray p_ParamLst, String p_Group, Rslt2DArray p_WOAttrLst ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );
  
  try
  {
    if( docLst.checkRslt( this ) )
    {
      SetList repUIDLst = getRepUIDLst( p_ParamLst, p_WOAttrLst, "ProbReport" );
      if( docLst.checkRslt( repUIDLst ) )
        docLst = fillUpLst( repUIDLst, p_ParamLst, p_Group );
    }
  }

  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getProbRepLst(...)' failed.");

  return docLst;
  }

  
  /**
   * ProbReport list from discrete filters. getProbRepUIDLst selects and excludes, and fillUpPRLst
   * builds the 16-cell rows. p_Assgn only affects selection and p_Group only row filtering. The
   * failure tag says getProbRepLst(2) to tell this overload apart.
   */
  public Rslt2DArray getProbRepLst( String p_Author, String p_Assgn, String p_Group, String p_Appl, String p_Fctn, String p_Prio, String p_ProbClass, String p_ProbStat, String p_Ticket, String p_PSource, String p_ExtID, String p_isCR, String p_CRNum, String[] p_WOStatLst ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    if( docLst.checkRslt( this ) )
    {
      SetList repUIDLst = getProbRepUIDLst( p_Author, p_Assgn, p_Appl, p_Fctn, p_Prio, p_ProbClass, p_ProbStat, p_Ticket, p_PSource, p_ExtID, p_isCR, p_CRNum, p_WOStatLst );
      if( docLst.checkRslt( repUIDLst ) )
        docLst = fillUpPRLst( repUIDLst, p_Author, p_Group, p_Appl, p_Fctn, p_Prio, p_ProbClass, p_ProbStat, p_Ticket, p_PSource, p_ExtID, p_isCR, p_CRNum );
    }
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getProbRepLst(2)' failed.");

  return docLst;
  }


  
  /**
   * Turns p_ParamLst into filter rows. Each row gives the attribute name in column 0 and the value
   * in column 1; columns 2 and 3 are copied along unchanged. Rows with an empty value are skipped.
   * p_WOAttrLst goes to the exclusion query as is, not rebuilt, and any row in it switches
   * exclusion on. Example: rows (Prio, "1", a, b) and (Title, "", c, d) give the single filter row
   * (Prio, 1, a, b).
   */
  protected SetList getRepUIDLst( Rslt2DArray p_ParamLst, Rslt2DArray p_WOAttrLst, String p_elemType ) 
  {
    boolean isWO = false;
    SetList repUIDLst = null;
  
  int size = 0;

  Rslt2DArray attrLst = new Rslt2DArray( 3 );
  int x = p_ParamLst.getRowNum();
  for( int i=0; i<x; i++ )
  {
    // Column 1 of each parameter row is the filter value, and getCell takes column first, then
    // row. A null cell here would throw at .length().
    String val = p_ParamLst.getCell( 1, i );
    if( val.length() > 0 )
    {
      String[] keyVal = new String[4];
               keyVal[0] = p_ParamLst.getCell( 0, i );
               keyVal[1] = val;
               keyVal[2] = p_ParamLst.getCell( 2, i );
               keyVal[3] = p_ParamLst.getCell( 3, i );
      attrLst.add( keyVal );
      size++;
    }
  }
  

  x = p_WOAttrLst.getRowNum();
  if( x > 0 )
    isWO = true;

  // Same three-way choice as the other selection helpers, driven by size and isWO.
  if( size < 1 && !isWO )
    repUIDLst = m_xDB.getNodes( p_elemType ); 
  else
    if( isWO )
       repUIDLst = m_xDB.getNodesByAttrExclByAttr( p_elemType, attrLst, p_WOAttrLst );
    else
       repUIDLst = m_xDB.getNodesByAttr( p_elemType, attrLst );

    if( repUIDLst.notOK( true ) )
    repUIDLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getRepUIDLst(...)' failed.");

  return repUIDLst;
  }



  
  /**
   * Same pattern as getIssRepUIDLst over twelve possible filters: Author, Assignd, Appl, ExtID,
   * Fctn, Prio, ProbClass, ProbStat, PSource, Ticket, IsCR and CRNum. Exclusions are ProbStat rows
   * taken from p_WOStatLst. keyVal is declared once and reassigned to a fresh array for every row.
   */
  protected SetList getProbRepUIDLst( String p_Author, String p_Assgn, String p_Appl, String p_Fctn, String p_Prio, String p_ProbClass, String p_ProbStat, String p_Ticket, String p_PSource, String p_ExtID, String p_isCR, String p_CRNum, String[] p_WOStatLst ) 
  {
    boolean isWO = false;
    SetList repUIDLst = null;
  
  String elemType = "ProbReport";

  int size = 0;

  Rslt2DArray 	attrLst = new Rslt2DArray( 2 );
  Rslt2DArray 	woAttrLst = new Rslt2DArray( 2 );
  String[] 	keyVal;
  int x;
  
  if( p_Author.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "Author";
             keyVal[1] = p_Author;
    attrLst.add( keyVal );
    size++;
  }

  if( p_Assgn.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "Assignd";
             keyVal[1] = p_Assgn;
    attrLst.add( keyVal );
    size++;
  }


  if( p_Appl.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "Appl";
             keyVal[1] = p_Appl;
    attrLst.add( keyVal );
    size++;
  }


  if( p_ExtID.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "ExtID";
             keyVal[1] = p_ExtID;
    attrLst.add( keyVal );
    size++;
  }


  if( p_Fctn.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "Fctn";
             keyVal[1] = p_Fctn;
    attrLst.add( keyVal );
    size++;
  }

  if( p_Prio.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "Prio";
             keyVal[1] = p_Prio;
    attrLst.add( keyVal );
    size++;
  }

  if( p_ProbClass.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "ProbClass";
             keyVal[1] = p_ProbClass;
    attrLst.add( keyVal );
    size++;
  }

  if( p_ProbStat.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "ProbStat";
             keyVal[1] = p_ProbStat;
    attrLst.add( keyVal );
    size++;
  }


  if( p_PSource.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "PSource";
             keyVal[1] = p_PSource;
    attrLst.add( keyVal );
    size++;
  }

 
  if( p_Ticket.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "Ticket";
             keyVal[1] = p_Ticket;
    attrLst.add( keyVal );
    size++;
  }

  if( p_isCR.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "IsCR";
             keyVal[1] = p_isCR;
    attrLst.add( keyVal );
    size++;
  }

 
  if( p_CRNum.length() > 0 )
  {
    keyVal = new String[2];
             keyVal[0] = "CRNum";
             keyVal[1] = p_CRNum;
    attrLst.add( keyVal );
    size++;
  }

 
  // A ProbStat value may be both a filter in attrLst and an exclusion here; both lists go into the
  // same query.
  x = p_WOStatLst.length;
  if( x > 0 )
    isWO = true;

  for( int i=0; i<x; i++ )
  {
    keyVal = new String[2];
             keyVal[0] = "ProbStat";
             keyVal[1] = p_WOStatLst[i];
    woAttrLst.add( keyVal );
  }


  if( size < 1 && !isWO )
    repUIDLst = m_xDB.getNodes( elemType ); 
  else
  {
    if( isWO )
       repUIDLst = m_xDB.getNodesByAttrExclByAttr( elemType, attrLst, woAttrLst );
    else
       repUIDLst = m_xDB.getNodesByAttr( elemType, attrLst );
  }

  if( repUIDLst.notOK( true ) )
    repUIDLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getProbRepUIDLst(...)' failed.");

  return repUIDLst;
  }



  
  /**
   * Shipment-document list. getShpDocUIDLst selects by the given attributes and fillUpShpLst reads
   * nine fixed columns. There is no group filter, no exclusion list and no checkRslt on this
   * object.
   */
  public Rslt2DArray getShpDocLst( String p_appl, String p_assignd, String p_author, String p_dateTime, String p_shpDate, String p_shpStat ) 
  {
    Rslt2DArray shpLst = new Rslt2DArray( true );
  
  try
  {
    SetList shpUIDLst = getShpDocUIDLst( p_appl, p_assignd, p_author, p_dateTime, p_shpDate, p_shpStat );
    if( shpLst.checkRslt( shpUIDLst ) )
      shpLst = fillUpShpLst( shpUIDLst );

  }
  catch( Exception excp )
  {
    shpLst.setRsltByExcp( excp );
  }

  if( shpLst.notOK() )
    shpLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getShpDocLst(...)' failed.");

  return shpLst;
  }


  
  /**
   * Only two query forms: all ShpDoc nodes when every argument is empty, otherwise getNodesByAttr.
   * The date arguments go into the filter as the given strings, matched against DateTime and
   * DateTimeShip.
   */
  protected SetList getShpDocUIDLst( String p_appl, String p_assignd, String p_author, String p_dateTime, String p_shpDate, String p_shpStat ) 
  {
    SetList shpDocUIDLst = null;
  
  String elemType = "ShpDoc";

  int size = 0;

  Rslt2DArray attrLst = new Rslt2DArray( 2 );
  if( p_appl.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Appl";
             keyVal[1] = p_appl;
    attrLst.add( keyVal );
    size++;
  }

  if( p_assignd.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Assignd";
             keyVal[1] = p_assignd;
    attrLst.add( keyVal );
    size++;
  }

  if( p_author.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "Author";
             keyVal[1] = p_author;
    attrLst.add( keyVal );
    size++;
  }

  if( p_dateTime.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "DateTime";
             keyVal[1] = p_dateTime;
    attrLst.add( keyVal );
    size++;
  }


  if( p_shpDate.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "DateTimeShip";
             keyVal[1] = p_shpDate;
    attrLst.add( keyVal );
    size++;
  }

  if( p_shpStat.length() > 0 )
  {
    String[] keyVal = new String[2];
             keyVal[0] = "ShipStat";
             keyVal[1] = p_shpStat;
    attrLst.add( keyVal );
    size++;
  }


  // With no exclusion list here, size alone decides between listing every ShpDoc node and the
  // filtered query.
  if( size < 1 )
    shpDocUIDLst = m_xDB.getNodes( elemType ); 
  else

    shpDocUIDLst = m_xDB.getNodesByAttr( elemType, attrLst );

  if( shpDocUIDLst.notOK() )
    shpDocUIDLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getShpDocUIDLst(...)' failed.");

  return shpDocUIDLst;
  }


  
  /**
   * Same flow as getCRData on ShpDoc nodes: attribute selection, optional intersection with
   * text-search hits, then fillUpLst with p_Group.
   */
  public Rslt2DArray getShpData( Rslt2DArray p_ParamLst, Rslt2DArray p_WOAttrLst, String p_Group, String p_SrchText, boolean p_SrchCaseSens ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    SetList repUIDLst1 = getRepUIDLst( p_ParamLst, p_WOAttrLst, "ShpDoc" ); 
    if( p_SrchText.length() > 0 )
    {
      SetList repUIDLst2 = findDocUIDLst( "ShpDoc", p_SrchText, p_SrchCaseSens );
      repUIDLst1.intersect( repUIDLst2 );
    }

    if( docLst.checkRslt( repUIDLst1 ) )
      docLst = fillUpLst( repUIDLst1, p_ParamLst, p_Group );
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getShpData(...)' failed.");

  return docLst;
  }


  
  /**
   * Same flow as getCRData on ProbReport nodes, with rows shaped by p_ParamLst through fillUpLst.
   */
  public Rslt2DArray getTRData( Rslt2DArray p_ParamLst, Rslt2DArray p_WOAttrLst, String p_Group, String p_SrchText, boolean p_SrchCaseSens ) 
  {
    Rslt2DArray docLst = new Rslt2DArray( true );

  try
  {
    SetList repUIDLst1 = getRepUIDLst( p_ParamLst, p_WOAttrLst, "ProbReport" ); 
    if( p_SrchText.length() > 0 )
    {
      SetList repUIDLst2 = findDocUIDLst( "ProbReport", p_SrchText, p_SrchCaseSens );
      repUIDLst1.intersect( repUIDLst2 );
    }

    if( docLst.checkRslt( repUIDLst1 ) )
      docLst = fillUpLst( repUIDLst1, p_ParamLst, p_Group );
  }
  
  catch( Exception excp )
  {
    docLst.setRsltByExcp( excp );
  }

  if( docLst.notOK( true ) )
    docLst.addRsltAddInfo( "'com.piQa.QNservices.QNDocLstr.getTRData(...)' failed.");

  return docLst;
  }
  }

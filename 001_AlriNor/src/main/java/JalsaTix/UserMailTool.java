/*
 * Looks up users' mail addresses through the inherited database handle m_DB, using the tables
 * UserRoles (Name, Role) and Users (Name, UGroup, Mail), and sends mails through an SMTPmailer.
 * The constructors create m_SMTPmailer only when the database result, and in the first constructor
 * the configuration, is OK. Role lookups turn a role, or two roles held by the same user, into a
 * user name, and getMailAddrById then turns that name into the Mail column. The mail* methods
 * choose the recipients (administrator, supervisor, assignee, co/dev users, or a user with co
 * colleagues in CC) and pass empty attachment fields to SMTPmailer.postMail, while the public
 * postMail overloads first run the subject through SFormatter.decodeHTML.
 */
package JalsaTix;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.Basics.SFormatter;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.QNservices.QNconfig;
import com.valtevex.QNservices.SMTPmailer;
import com.valtevex.QNservices.UserTool;

public class UserMailTool extends UserTool
{
   /**
    * Stays null when the checks in the constructor fail; its own status is passed to checkRslt,
    * which the lookups later consult through checkRslt(this).
    */
   private SMTPmailer m_SMTPmailer;

   /**
    * Reads host, user and password from QNconfig; all three are read before the single
    * checkRslt(qConf), so that one check covers a failure in any of the reads.
    */
   public UserMailTool( DBacc2 p_DBacc ){
      super(p_DBacc);

      if( checkRslt(m_DB) ){

         QNconfig qConf  = new QNconfig();

         RsltString   SMTPhost  = qConf.getMailSMTPhost();
         RsltString   user      = qConf.getMailUser();
         RsltString   PWD       = qConf.getMailPWD();

         if( checkRslt(qConf) ){
            m_SMTPmailer = new SMTPmailer(SMTPhost.getString(),user.getString(),PWD.getString());
            checkRslt(m_SMTPmailer);
         }
      }
   }

   /**
    * Uses the given SMTP credentials instead of QNconfig; otherwise it matches the first
    * constructor.
    */
   public UserMailTool( DBacc2 p_DBacc, String SMTPhost, String user, String PWD ){
      super(p_DBacc);
      if( checkRslt(m_DB) ){
            m_SMTPmailer = new SMTPmailer(SMTPhost,user,PWD);
            checkRslt(m_SMTPmailer);
      }
   }

   private static String sqlEsc( String p_Val )
   // escapes backslashes and single quotes for use inside a quoted SQL literal
   {
      if( p_Val == null ){
         return null;
      }
      // Backslashes are doubled first so the quote doubling does not interact with them, e.g.
      // O'Brien becomes O''Brien and a\b becomes a\\b.
      return p_Val.replace("\\", "\\\\").replace("'", "''");
   }

   public String[] getCLIC( String p_User
                          )
   // reads the mail-addresses of the other 'co' users in the group of p_User and sets
   // these mail-addr. in a String-Array; returns null if p_User has no 'co' role or no group
   {
      // check whether the user has the role 'co'
      String[] clLst    = null;
      String[] colNames = new String[1];
      String   tableName= "UserRoles";
      // First query: a non-empty result means p_User holds the 'co' role; otherwise clLst stays
      // null.
      String   appx     = "WHERE Role = 'co' AND Name = '"+sqlEsc(p_User)+"'";
      colNames[0]= "Name";

      RsltTable rTbl = m_DB.select( tableName, colNames, appx );
      int x = rTbl.size();
      if( 0<x ){
         // read the group of the user
         tableName   = "Users";
         appx = "WHERE Name = '"+sqlEsc(p_User)+"'";
         colNames[0] = "UGroup";

         rTbl = m_DB.select( tableName, colNames, appx );
         x = rTbl.size();

         if( 0<x ){

            // Only the group in the first row is used.
            String grp = rTbl.getCell(0,0);

            // select all other users who are member of that group whose role is 'co'
            tableName  = "UserRoles";
            // The string is split across lines but yields: WHERE Role = 'co' AND NOT Name =
            // '<user>' AND Name IN ( SELECT Name FROM Users WHERE UGroup='<grp>'), which selects
            // the co users of the same group and excludes p_User.
            appx = "WHERE Role = 'co";
            appx += "' AND NOT Name = '"+sqlEsc(p_User)+"'";
            appx += " AND Name IN ( SELECT ";
            appx += "Name FROM Users";
            appx += " WHERE UGroup='"+sqlEsc(grp)+"')";
            colNames[0] = "Name";

            rTbl = m_DB.select( tableName, colNames, appx );
            x = rTbl.size();

            // The array has one slot per colleague row, so it is empty when there are no
            // colleagues; a slot stays null when that colleague's mail lookup fails, and callers
            // get these nulls in the CC list.
            clLst = new String[x];

            for( int i=0; i<x; i++ ){

               // getCell takes the column first and then the row.
               RsltString rStr = getMailAddrById( rTbl.getCell(0, i) );
               if( rStr.isOK() ){
                  clLst[i] = rStr.getString();
               }
            }
         }
      }
      return clLst;
   }

   /**
    * Builds a two-column table with the mail address in column 0 and the user name in column 1,
    * for each distinct user holding either role; users whose mail lookup fails are left out.
    */
   public RsltTable getMailAddrByRoles( String p_Role1
                                      , String p_Role2 )
   {
      RsltTable rTbl    = new RsltTable(true);
      RsltString  mailAddr = new RsltString(true);

      if( rTbl.checkRslt( this ) ){
         String   stmnt    = "SELECT DISTINCT ";
         String   appx     = " FROM UserRoles"
                           + " WHERE Role = '"+sqlEsc(p_Role1)+"'"
                           + " OR Role = '"+sqlEsc(p_Role2)+"'"
                           + " ORDER BY BINARY Name";
         String []colNames = { "Name" };

         RsltTable aTbl = m_DB.freeSelect( stmnt, colNames, appx );
         // A failed query marks rTbl as not OK, but the loop below still walks whatever rows aTbl
         // reports.
         rTbl.checkRslt(aTbl);

         int x = aTbl.getRowNum();

         for( int i=0; i<x; i++ ){

            String val = aTbl.getCell(0,i);

            mailAddr = getMailAddrById( val );
            if( mailAddr.isOK() ){
               String[] entry = new String[2];
               entry[0] = mailAddr.getString();
               entry[1] = val;

               rTbl.add(entry);
            }
         }
      }
      return rTbl;
   }

   /**
    * Returns the Mail column of the user named p_ID, or an error result when no such user exists.
    */
   public RsltString getMailAddrById( String p_ID ){

       RsltString   mailAddr = new RsltString(true);

       if( mailAddr.checkRslt( this ) ){

         String   tableName   = "Users";
         String   appx        = "WHERE Name = '"+sqlEsc(p_ID)+"'";
         String[] colNames    = { "Mail" };

         RsltTable rTbl = m_DB.select( tableName, colNames, appx );
         mailAddr.checkRslt(rTbl);
         // Only the first matching row is used; when no row matches, the error text carries the
         // WHERE clause that was used.
         if( 0 < rTbl.size() ){
            String val = rTbl.getCell(0,0);
            mailAddr.setString(val);
         }else{
            mailAddr.setInError("Mail address not found ("+appx+" )");
         }
      }
      // Any failure, including one inherited from this object's status, gets extra info naming the
      // requested ID.
      if( mailAddr.notOK() ) mailAddr.addRsltAddInfo("'getMailAddrById()' failed for '"+p_ID+"'");
      return mailAddr;
   }

   public RsltString getSuperVforCR()
          // get the mail address for the roles 'sp' and 'dba', else the one of the supervisor
   {
      // Falls back to the single 'sp' lookup only when the two-role result is not OK.
      RsltString  mailAddr = getMailAddrByRole("sp","dba");
      if( mailAddr.notOK() ){
         mailAddr = getSupVMailAddr();
      }
      return mailAddr;
   }

   public RsltString getSuperVforShp()
          // get the mail address for the roles 'sp' and 'ddpl', else the one of the supervisor
   {
      RsltString  mailAddr = getMailAddrByRole("sp","ddpl");
      if( mailAddr.notOK() ){
         mailAddr = getSupVMailAddr();
      }
      return mailAddr;
   }

   public RsltString getSupVMailAddr()
          // get the mail address of the supervisor
   {
      RsltString  mailAddr = getMailAddrByRole("sp");
      return mailAddr;
   }

   public RsltString getAdmMailAddr()
                      // get the mail address of the administrator
   {
      RsltString  mailAddr = getMailAddrByRole("adm");
      return mailAddr;
   }

   /**
    * Takes the first user holding the role; once a row is found, mailAddr is replaced by the
    * result of getMailAddrById, which carries that lookup's own status.
    */
   public RsltString getMailAddrByRole( String p_Role )
          // get the mail address for a certain role
   {
      RsltString  mailAddr = new RsltString(true);

      if( mailAddr.checkRslt( this ) ){

         String   tableName   = "UserRoles";
         String   appx        = "WHERE Role = '"+sqlEsc(p_Role)+"'";
         String[] colNames    = { "Name" };

         RsltTable rTbl = m_DB.select( tableName, colNames, appx );
         mailAddr.checkRslt(rTbl);
         if( 0 < rTbl.size() ){
            String uID = rTbl.getCell(0,0);
            mailAddr = getMailAddrById(uID);
         }
      }
      return mailAddr;
   }

   public RsltString getMailAddrByRole( String p_Role, String p_2ndRole )
          // get the mail address for a certain role
   {
      RsltString  mailAddr = new RsltString(true);

      if( mailAddr.checkRslt( this ) ){

         // A self-join of UserRoles: a.Name = b.Name keeps only users that hold both roles; for
         // example, rows (x,'sp') and (x,'dba') match the pair ('sp','dba').
         String   tableName   = "UserRoles a, UserRoles b";
         String   appx        = "WHERE a.Role = '"+sqlEsc(p_Role)+"'";
         appx+= " AND b.Role = '"+sqlEsc(p_2ndRole)+"' AND a.Name = b.Name";
         String[] colNames    = { "a.Name" };

         RsltTable rTbl = m_DB.select( tableName, colNames, appx );
         mailAddr.checkRslt(rTbl);
         if( 0 < rTbl.size() ){
            String uID = rTbl.getCell(0,0);
            mailAddr = getMailAddrById(uID);
         }
      }
      return mailAddr;
   }

   public void mail4R2Ship( String p_Subj
                          ,  String p_PlainMsg
                          ,  String p_HtmlMsg
                          ,  String p_Sender
                          ,  String p_SendClear
                    ){

      // Forwards to mailToSupV and discards its Rslt.
      mailToSupV ( p_Subj
                 , p_PlainMsg
                 , p_HtmlMsg
                 , p_Sender
                 , p_SendClear
             );
   }


   public void mailToAdm( String p_Subj
                          , String p_PlainMsg
                          , String p_HtmlMsg
                          , String p_Sender
                          , String p_SendClear
                 ){

      // When no administrator address is found, nothing is sent and the caller is not told.
      RsltString rAdm = getAdmMailAddr();

      if(rAdm.isOK()){
         // The three empty strings are the attachment file name, data and type.
         m_SMTPmailer.postMail(rAdm.getString(), "QANav Admin", null
                    , p_Subj, p_PlainMsg, p_HtmlMsg, "","", "", p_Sender, p_SendClear);
      }
   }


   public Rslt mailToAssgn( String p_Assgn
                          , String p_Subj
                          , String p_PlainMsg
                          , String p_HtmlMsg
                          , String p_Sender
                          , String p_SendClear
                    ){

      Rslt res = new Rslt(true);

      // The assignee's ID is also used as the recipient's display name.
      RsltString mailAddr = getMailAddrById( p_Assgn );
      if( res.checkRslt(mailAddr) ){
         res.setRsltStat( m_SMTPmailer.postMail(mailAddr.getString(), p_Assgn, null
                    , p_Subj, p_PlainMsg, p_HtmlMsg, "", "", "", p_Sender, p_SendClear)
                    );
      }
      return res;
   }

   public Rslt mailToAllDevSupV( String p_Subj
                               , String p_PlainMsg
                               , String p_HtmlMsg
                               , String p_Sender
                               , String p_SendClear
                  ){
      Rslt res = new Rslt(true);

      // The recipients are the users holding role 'co' or 'dev'; all of them receive one mail,
      // with the names from column 1 used as display names.
      RsltTable rDevCoLst = getMailAddrByRoles( "co", "dev" );
      if( res.checkRslt(rDevCoLst) ){
         int x= rDevCoLst.getRowNum();
         String[] lstDevCoo = new String[x];
         String[] lstClNames= new String[x];

         for( int i=0; i<x; i++ ){
            lstDevCoo[i]  = rDevCoLst.getCell(0, i);
            lstClNames[i] = rDevCoLst.getCell(1, i);
         }
         res.setRsltStat( m_SMTPmailer.postMail(lstDevCoo, lstClNames, null
                 , p_Subj, p_PlainMsg, p_HtmlMsg, "", "", "", p_Sender, p_SendClear)
                    );
         return res;
      }
      return res;
   }

   public Rslt mailToSupV( String p_Subj, String p_PlainMsg, String p_HtmlMsg
                              , String p_Sender, String p_SendClear )
   {

      Rslt res = new Rslt(true);

      RsltString  rSup = getSupVMailAddr();
      if( res.checkRslt(rSup) ){

         res.setRsltStat( m_SMTPmailer.postMail(rSup.getString(), "QANav SuperV", null
                    , p_Subj, p_PlainMsg, p_HtmlMsg, "", "", "", p_Sender, p_SendClear
                    ));
      }
      return res;
   }

   public Rslt mailToUser(String p_User
                         ,String p_Subj
                         ,String p_HMsg
                         ,String p_PMsg
                         ,String p_Sender
                         ,String p_SendClear
                   ){
      // The signature takes the HTML text before the plain text, and here the order is swapped to
      // match mailToUserWCTCIC, so callers of mailToUser pass HTML first.
      Rslt res = mailToUserWCTCIC( p_User
                                 , p_Subj, p_PMsg, p_HMsg, p_Sender, p_SendClear );
      return res;
   }

   public Rslt mailToUserWCTCIC( String p_User, String p_Subj
                        , String p_PlainMsg, String p_HtmlMsg
                        , String p_Sender, String p_SendClear )
   {
      Rslt res = new Rslt(true);
      String[] ccLst = null;

      RsltString rUser = getMailAddrById( p_User );
      // getCLIC runs even when the user's own lookup fails; its result may be null or may hold
      // null entries, and it is passed unchanged as the CC list.
      ccLst = getCLIC( p_User );

      if( res.checkRslt(rUser) ){
         // res is replaced by the mailer's Rslt instead of having its status set from it.
         res = m_SMTPmailer.postMail(rUser.getString(), p_User, ccLst
                    , p_Subj, p_PlainMsg, p_HtmlMsg, "", "", "", p_Sender, p_SendClear);
      }
      return res;
   }

   public Rslt mailToUserCCSup( String p_User, String p_Subj
                        , String p_PlainMsg, String p_HtmlMsg
                        , String p_Sender, String p_SendClear )
   {
      Rslt res = new Rslt(true);

      RsltString rSup = getSupVMailAddr();

      // The supervisor address is required: without it, no mail goes to the user either.
      if( res.checkRslt(rSup) ){

         RsltString rUser = getMailAddrById( p_User );

         if( res.checkRslt(rUser) ){
            String[] ccLst = new String[1];
            // The supervisor address is the only CC entry.
            ccLst[0]= rSup.getString();

            res.setRsltStat( m_SMTPmailer.postMail(rUser.getString(), p_User, ccLst
                       , p_Subj, p_PlainMsg, p_HtmlMsg, "", "", "", p_Sender, p_SendClear)
                       );
         }
      }
      return res;
   }

   public Rslt postMail( String p_Recipient, String p_RecClear, String[] p_CCLst, String p_Subject
                                ,String p_PlainMsg, String p_HtmlMsg
                                ,String p_Sender, String p_SendClear )
          // sends an E-Mail to p_Recipient (with CC to the addresses in p_CCLst)
   {

      Rslt res = new Rslt(true);

      if( res.checkRslt(this)){

         // Only these postMail overloads decode the subject; the mail* methods above pass it
         // unchanged.
         String subj     = SFormatter.decodeHTML(p_Subject);

         res = m_SMTPmailer.postMail(p_Recipient, p_RecClear, p_CCLst
                 , subj, p_PlainMsg, p_HtmlMsg, "", "", "", p_Sender, p_SendClear);

      }

      return res;
   }

   public Rslt postMail( String p_Recipient, String p_RecClear, String[] p_CCLst, String p_Subject
                                ,String p_PlainMsg, String p_HtmlMsg
                                ,String p_FileName, String p_FileDat, String p_FileType
                                ,String p_Sender, String p_SendClear )
         // sends an E-Mail with an attached file to p_Recipient (with CC to the addresses in p_CCLst)
   {

      Rslt res = new Rslt(true);

      if( res.checkRslt(this)){

         String subj     = SFormatter.decodeHTML(p_Subject);

         // Same as the overload above, but passes the file name, data and type through to the
         // mailer as the attachment.
         res = m_SMTPmailer.postMail(p_Recipient, p_RecClear, p_CCLst, subj, p_PlainMsg, p_HtmlMsg
                   , p_FileName, p_FileDat, p_FileType, p_Sender, p_SendClear);
      }

      return res;
   }

}

/*
 * Opens database access from the settings in QNconfig, or wraps an existing DBacc2, and keeps the
 * outcome as its own result status. The no-argument constructor creates the connection only when
 * the database name is read successfully. The other constructor takes its status from the given
 * connection. close releases the connection if one exists and marks the object CLOSED.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.DBacc.DBacc2;

//===========================================================================
//class: QNDBacc2
//===========================================================================
public class QNDBacc2 extends Rslt
{

 //==============================
 //vars		   					
 //==============================
 public DBacc2 m_DB=null;
 public QNconfig m_qConf;
 
 //==============================
 //functions		   					
 //==============================
 
 public QNDBacc2() 
 {
  setOK();
  m_qConf=new QNconfig();
  checkRslt(m_qConf);
  RsltString dbName=m_qConf.getDBName();
  RsltString dbLoc=m_qConf.getDBLoc();
  RsltString user=m_qConf.getDBUser();
  RsltString pw=m_qConf.getDBPWD();
  // Only the database name is checked; location, user and password are passed on as read.
  if (checkRslt(dbName))
  {
   m_DB=new DBacc2(dbName.getString(),dbLoc.getString(),user.getString(),pw.getString());   
   checkRslt(m_DB);   
  }
  if (notOK()) addRsltAddFailInfo("QNDBacc2","QNDBacc2","1","");
 }

 //---------------------------------------------------------------------------
 public QNDBacc2(DBacc2 p_DB) 
 {
	 m_DB=p_DB;
  // Status comes from p_DB alone; the QNconfig created next is not checked.
  setRsltStat(p_DB);
  m_qConf=new QNconfig();
  if (notOK()) addRsltAddFailInfo("QNDBacc2","QNDBacc2","2","");
 }
 //---------------------------------------------------------------------------
 public void close()
 {	 
  // m_DB stays null when the name lookup failed, hence the guard.
  if (m_DB!=null) m_DB.close();
  setRsltStat(RsltStatVal.CLOSED);
 }
 
}//QNDBacc2

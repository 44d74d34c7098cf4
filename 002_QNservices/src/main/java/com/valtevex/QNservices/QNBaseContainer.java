/*
 * Holds a title and a UID for one entry, as kept in a QNBaseContLst. Both fields start as empty
 * strings through init, so a container built from a title alone has UID "", the same value
 * resetUIDs writes. The setters store whatever they receive, null included.
 */
package com.valtevex.QNservices;

//===========================================================================
//class: QNBaseContainer 
//===========================================================================
public class QNBaseContainer 
{

 //============================				
 //vars								
 //============================

 protected String m_UID;
 protected String m_Title;
 //============================				
 //functions								
 //============================

 public QNBaseContainer(String p_Title)
 {
  // init runs before the arguments are stored, so it only supplies the defaults.
  init();
  m_Title=p_Title;
 }
 
 public QNBaseContainer(String p_UID,String p_Title)
 {
  init();
  m_UID=p_UID;
  m_Title=p_Title;
 }

 //-------------------------------------------------------------------------
 public String getTitle() 
 {
  return m_Title;
 }
 public void setTitle(String p_Value) 
 {
  m_Title = p_Value;
 }

 public String getUID() {
  return m_UID;
 }

 public void setUID(String p_Value) 
 {
  m_UID=p_Value;
 }
 
 //-------------------------------------------------------------------------
 private void init()
 {
  m_Title="";
	 m_UID="";
 }
  
  
}//QNBaseContainer

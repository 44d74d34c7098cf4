/*
 * A result-carrying list of QNBaseContainer entries with index-based get and set wrappers. It
 * starts in the OK state, so an empty list is not an error. resetUIDs casts every element to
 * QNBaseContainer and blanks its UID, so any other element type makes it throw ClassCastException.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.RsltLst;

//===========================================================================
//class: QNBaseContLst 
//===========================================================================
public class QNBaseContLst extends RsltLst
{
 //===========================
 //vars					 
 //===========================
 static final long serialVersionUID = 61940004L;
 //===========================
 //functions					 
 //===========================
 public QNBaseContLst()
 {
	 setOK();
 }
 public Object getItem(int p_index) 
 {
	 Object obj=super.get(p_index); 
	 return obj;
 }
 public void setItem(int p_index,Object p_Obj) 
 {
  super.set(p_index,p_Obj); 
 }
 public void resetUIDs()
 {
  int x=super.size();
  for(int i=0;i<x;i++)
  {
	  QNBaseContainer bc=(QNBaseContainer)super.get(i);
	  bc.setUID("");
  } 
 }
 
}//class QNBaseContLst

/*
 * Document reference that also carries a string value. The value starts empty and is set only by
 * the four-argument constructor or by setVal.
 */
package com.valtevex.QNservices;

public class QNRef2DocVal extends QNRef2Doc {

	protected  String m_Val;
	
	public QNRef2DocVal(String p_Title){
		super(p_Title);
		init();
	}
	
	public QNRef2DocVal(String p_Title, String p_RefUID){
		super(p_Title, p_RefUID);
		init();
	}
	
	public QNRef2DocVal(String p_UID, String p_Title, String p_RefUID, String p_Val){
		super(p_UID, p_Title, p_RefUID);
		init();
		m_Val = p_Val;
	}

	public String getVal() {
		return m_Val;
	}

	public void setVal(String p_Val) {
		this.m_Val = p_Val;
	}
	
	private void init(){
		m_Val = "";
	}

}

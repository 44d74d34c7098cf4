/*
 * Container entry that also holds the UID of a referenced document. init sets the reference to an
 * empty string first, so the title-only constructor leaves it empty rather than null.
 */
package com.valtevex.QNservices;

public class QNRef2Doc extends QNBaseContainer {

	protected String  m_RefUID;

	
	public QNRef2Doc(String p_Title){
		super(p_Title);
		init();
		
	}
	
	public QNRef2Doc(String p_Title, String p_RefUID){
		super(p_Title);
		init();
		m_RefUID = p_RefUID;
	}


	public QNRef2Doc(String p_UID, String p_Title, String p_RefUID){
		super(p_UID, p_Title);
		init();
		m_RefUID = p_RefUID; 
	}


	public String getRefUID() {
		return m_RefUID;
	}


	public void setRefUID(String p_Value) {
		m_RefUID = p_Value;
	}


	private void init(){
		m_RefUID = "";
	}

}

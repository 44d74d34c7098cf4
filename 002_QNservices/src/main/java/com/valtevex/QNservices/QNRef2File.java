/*
 * Reference to a stored file: the inherited reference UID holds the blob UID, and the content
 * type, date-time and file name are kept alongside it. Both constructors pass the title and blob
 * UID to QNRef2Doc, then store the three file fields through init.
 */
package com.valtevex.QNservices;

public class QNRef2File extends QNRef2Doc {

	
	protected  String m_CType;
	protected  String m_DT;
	protected  String m_FName;
	
	public QNRef2File(String p_Title, String p_BlobUID, String p_Ctype, 
			          String p_DT, String p_FName){
		super(p_Title, p_BlobUID);
		init(p_Ctype, p_DT, p_FName);
	}

	public QNRef2File(String p_UID, String p_Title, String p_BlobUID, String p_Ctype, 
	         String p_DT, String p_FName){
		super(p_UID, p_Title, p_BlobUID);
		init(p_Ctype, p_DT, p_FName);
	}


	public String getCType() {
		return m_CType;
	}

	public void setCType(String p_Val) {
		m_CType = p_Val;
	}


	public String getDT() {
		return m_DT;
	}


	public void setDT(String p_Val) {
		m_DT = p_Val;
	}


	public String getFName() {
		return m_FName;
	}


	public void setFName(String p_Val) {
		m_FName = p_Val;
	}


	private void init(String p_Ctype, String p_DT, String p_FName){
		m_CType = p_Ctype;
		m_DT = p_DT;
		m_FName = p_FName;
	}
}

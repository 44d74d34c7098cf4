package com.valtevex.Basics;

import java.util.ArrayList;

/**
 * List result: an ArrayList that carries the result protocol.
 * @param <T>
 */
public class RsltLst<T> extends ArrayList<T> implements IRslt {
	static final long serialVersionUID = 1L;
	/** Status and info of the list. */
	private Rslt m_Rslt;

	public RsltLst() {
		super();
		m_Rslt=new Rslt();
	}

	public RsltLst(int p_Capacity) {
		super(p_Capacity);
		m_Rslt=new Rslt();
	}

	/** Add a value; the list then holds something (OK). */
	public void addVal(T p_Val) {
		add(p_Val);
		m_Rslt.setOK();
	}

	public void addRsltAddFailInfo(String p_Class, String p_Method, String p_Id, String p_Info) {
		m_Rslt.addRsltAddFailInfo(p_Class, p_Method, p_Id, p_Info);
	}

	public void addRsltAddInfo(String p_Info) {
		m_Rslt.addRsltAddInfo(p_Info);
	}

	public boolean checkRslt(IRslt p_Rslt, boolean p_bTolerant) {
		return m_Rslt.checkRslt(p_Rslt, p_bTolerant);
	}

	public ArrayList<String> getRsltAddInfo() {
		return m_Rslt.getRsltAddInfo();
	}

	public ArrayList<String> getRsltFinalInfo() {
		return m_Rslt.getRsltFinalInfo();
	}

	public ArrayList<String> getRsltInitialInfo() {
		return m_Rslt.getRsltInitialInfo();
	}

	public int getRsltStatVal() {
		return m_Rslt.getRsltStatVal();
	}

	public boolean isOK() {
		return m_Rslt.isOK();
	}

	public boolean notOK() {
		return m_Rslt.notOK();
	}

	public boolean notOK(boolean p_bTolerant) {
		return m_Rslt.notOK(p_bTolerant);
	}

	public void setOK() {
		m_Rslt.setOK();
	}

	public void setRsltByExcp(Exception p_Excp) {
		m_Rslt.setRsltByExcp(p_Excp);
	}

	public void setRsltStat(int p_Stat) {
		m_Rslt.setRsltStat(p_Stat);
	}
}

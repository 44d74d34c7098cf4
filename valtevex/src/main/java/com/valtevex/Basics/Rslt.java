package com.valtevex.Basics;

import java.util.ArrayList;

/**
 * Result of an operation: status plus info lines, used instead of exceptions.
 * A new result holds nothing yet (status 5, not found); setOK() or new Rslt(true) make it OK.
 */
public class Rslt implements IRslt {
	/** Status value, see RsltStatVal. */
	private int m_Stat;
	/** Info lines added along the way. */
	private ArrayList<String> m_AddInfo=new ArrayList<String>();
	/** Info lines on the initial cause of a failure. */
	private ArrayList<String> m_InitialInfo=new ArrayList<String>();

	/**
	 * A new result is NOT_FOUND, so notOK() is true until it is set OK.
	 */
	public Rslt() {
		m_Stat=RsltStatVal.NOT_FOUND;
	}

	/**
	 * @param p_OK true: start OK.
	 */
	public Rslt(boolean p_OK) {
		m_Stat=p_OK?RsltStatVal.OK:RsltStatVal.NOT_FOUND;
	}

	/**
	 * Take over status and info of another result.
	 * @param p_Rslt
	 */
	public Rslt(IRslt p_Rslt) {
		m_Stat=p_Rslt.getRsltStatVal();
		copyInfo(p_Rslt);
	}

	/** Append the info of another result. */
	private void copyInfo(IRslt p_Rslt) {
		// Guards against adding a list to itself, which would double every info line.
		if (p_Rslt==this)
			return;
		// The initial cause is taken only if none is held yet, so the first cause wins.
		if (m_InitialInfo.isEmpty())
			m_InitialInfo.addAll(p_Rslt.getRsltInitialInfo());
		m_AddInfo.addAll(p_Rslt.getRsltAddInfo());
	}

	public void addRsltAddFailInfo(String p_Class, String p_Method, String p_Id, String p_Info) {
		// For example ("Db", "open", "", "timeout") gives "'Db.open(..)' failed: timeout.". p_Id
		// and p_Info must not be null.
		String msg="'"+p_Class+"."+p_Method+"(..)' failed";
		if (p_Id.length()>0)
			msg+=" ("+p_Id+")";
		if (p_Info.length()>0)
			msg+=": "+p_Info;
		addRsltAddInfo(msg+".");
	}

	public void addRsltAddInfo(IRslt p_Rslt) {
		copyInfo(p_Rslt);
	}

	public void addRsltAddInfo(String p_Info) {
		m_AddInfo.add(p_Info);
	}

	public void addRsltInitialInfo(String p_Info) {
		m_InitialInfo.add(p_Info);
	}

	/**
	 * Check another result: a failure is copied into this one, unless this one failed before
	 * (a status 5 of this one, nothing there, gives way to the failure).
	 * @param p_Rslt
	 * @return true, if p_Rslt is OK.
	 */
	public boolean checkRslt(IRslt p_Rslt) {
		if (!p_Rslt.notOK())
			return true;
		// Only an OK or NOT_FOUND status is replaced, so an earlier error keeps its status. The
		// info lines are appended anyway.
		if (isOK(true))
			m_Stat=p_Rslt.getRsltStatVal();
		copyInfo(p_Rslt);
		return false;
	}

	/**
	 * Check another result; tolerant: status 5 (not found) counts as OK.
	 * @param p_Rslt
	 * @param p_bTolerant
	 * @return true, if p_Rslt is OK (or not found, if tolerant).
	 */
	public boolean checkRslt(IRslt p_Rslt, boolean p_bTolerant) {
		// A tolerated NOT_FOUND returns true and copies no info.
		if (p_bTolerant && p_Rslt.getRsltStatVal()==RsltStatVal.NOT_FOUND)
			return true;
		return checkRslt(p_Rslt);
	}

	public ArrayList<String> getRsltAddInfo() {
		return m_AddInfo;
	}

	public ArrayList<String> getRsltFinalInfo() {
		ArrayList<String> lst=new ArrayList<String>();
		// Holds at most one line, the last one added.
		if (!m_AddInfo.isEmpty())
			lst.add(getRsltFinalMsg());
		return lst;
	}

	/** @return the last info line added. */
	public String getRsltFinalMsg() {
		return m_AddInfo.isEmpty()?"":m_AddInfo.get(m_AddInfo.size()-1);
	}

	public ArrayList<String> getRsltInitialInfo() {
		return m_InitialInfo;
	}

	/** @return the first line on the initial cause. */
	public String getRsltInitialMsg() {
		return m_InitialInfo.isEmpty()?"":m_InitialInfo.get(0);
	}

	public int getRsltStatVal() {
		return m_Stat;
	}

	public boolean isInStat(int p_Stat) {
		return m_Stat==p_Stat;
	}

	public boolean isOK() {
		return m_Stat==RsltStatVal.OK;
	}

	/** @param p_bTolerant status 5 (not found) counts as OK. */
	public boolean isOK(boolean p_bTolerant) {
		return isOK() || (p_bTolerant && m_Stat==RsltStatVal.NOT_FOUND);
	}

	public boolean notOK() {
		return !isOK();
	}

	/** @param p_bTolerant status 5 (not found) counts as OK. */
	public boolean notOK(boolean p_bTolerant) {
		return !isOK(p_bTolerant);
	}

	/** Set in error (status 1) for the given reason. */
	public void setInError(String p_Info) {
		m_Stat=RsltStatVal.ERROR;
		// The first error sets the initial cause; later errors only add lines.
		if (m_InitialInfo.isEmpty())
			m_InitialInfo.add(p_Info);
		m_AddInfo.add(p_Info);
	}

	public void setOK() {
		m_Stat=RsltStatVal.OK;
	}

	/** Set in error (status 1) for an exception. */
	public void setRsltByExcp(Exception p_Excp) {
		setInError("Exception: "+p_Excp);
	}

	public void setRsltStat(int p_Stat) {
		m_Stat=p_Stat;
	}

	/** Take over the status of another result, with its info if it failed. */
	public void setRsltStat(IRslt p_Rslt) {
		// The status is taken even when it is OK. The info is copied only on failure.
		m_Stat=p_Rslt.getRsltStatVal();
		if (p_Rslt.notOK())
			copyInfo(p_Rslt);
	}
}

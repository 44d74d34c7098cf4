package com.valtevex.Basics;

/**
 * Result holding a string; setting the string makes it OK.
 */
public class RsltString extends Rslt {
	private String m_Str="";

	public RsltString() {
		super();
	}

	public RsltString(boolean p_OK) {
		super(p_OK);
	}

	/** OK result holding p_Str. */
	public RsltString(String p_Str) {
		// OK even for an empty string.
		super(true);
		m_Str=p_Str;
	}

	public void appString(String p_Str) {
		// The status stays as it is; a null argument appends "null".
		m_Str+=p_Str;
	}

	public String getString() {
		return m_Str;
	}

	public void setString(String p_Str) {
		setString(p_Str, true);
	}

	/**
	 * @param p_Str
	 * @param p_SetOK true: the result becomes OK; false: the status stays.
	 */
	public void setString(String p_Str, boolean p_SetOK) {
		// A null string is stored as "".
		m_Str=p_Str==null?"":p_Str;
		if (p_SetOK)
			setOK();
	}

	public String toString() {
		return m_Str;
	}
}

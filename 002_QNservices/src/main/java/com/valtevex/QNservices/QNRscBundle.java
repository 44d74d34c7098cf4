/*
 * Wraps a resource bundle loaded once for a name and locale; a failed lookup returns the label
 * wrapped in "??" instead of throwing.
 */
package com.valtevex.QNservices;

import java.util.Locale;
import java.util.ResourceBundle;

public class QNRscBundle {

	ResourceBundle m_RB;

	public QNRscBundle(String p_BundleName, Locale p_Locale) {
		m_RB = ResourceBundle.getBundle(p_BundleName, p_Locale);
	}

	public String getString(String p_Lbl) {
		String val;
		try {
			val = m_RB.getString(p_Lbl);
		} catch (Exception excp) {
			val = "??" + p_Lbl + "??";
		}
		return val;
	}

}

/*
 * Looks up localized labels in a ResourceBundle loaded for the given name and locale. Any lookup
 * exception returns the label wrapped in "??" marks.
 */
package com.valtevex.QNservices;

import java.util.Locale;
import java.util.ResourceBundle;

public class QNResourceBundle {      
public QNResourceBundle (String p_BundleName, Locale p_Locale) {
   m_RB=ResourceBundle.getBundle(p_BundleName, p_Locale);
  }

public String getString (String p_Lbl) {
    String val; 
    try {
       val = m_RB.getString( p_Lbl );
       } catch (Exception excp) {
  	   val = "??"+p_Lbl+"??";
           }
    return val;
  }
ResourceBundle m_RB ; 
}

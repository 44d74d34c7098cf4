/*
 * Holds a document reference with an added type string and two public text fields. Every
 * constructor calls the parent and then init to clear the fields. The typed constructors then set
 * the type, and the entry counts as set only when the type equals exactly "tcs".
 */
package com.valtevex.QNservices;

public class QNRefTCInfo extends QNRef2Doc {
    
    public QNRefTCInfo(String p_Title) {
        super(p_Title);
        init();
    }
    public QNRefTCInfo(String p_Title, String p_RefUID, String p_Type) {
        super(p_Title,p_RefUID);
        init();
        // Must follow init, because init resets m_Type and m_IsSet.
        setType(p_Type);
    }
    public QNRefTCInfo(String p_UID, String p_Title, String p_RefUID, String p_Type) {
        super(p_UID, p_Title, p_RefUID);
        init();
        setType(p_Type);
    }
    public String getType () {return m_Type;}
    public boolean isSet () {return m_IsSet;}
    private void init() {
        m_ExpDur="";
        m_TotTCs="";
        m_Type="";
        m_IsSet=false;
    }
    private void setType(String p_Type) {
        m_Type=p_Type;
        m_IsSet=(m_Type.compareTo("tcs")==0);
    }
    private boolean m_IsSet;
    private String m_Type;
    public String m_ExpDur;
    public String m_TotTCs;
}

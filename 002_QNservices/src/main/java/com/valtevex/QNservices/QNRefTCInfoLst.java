/*
 * Typed access to a QNRef2DocLst holding QNRefTCInfo entries. getRefTCInfo casts the stored item,
 * so any other item type at that offset throws ClassCastException.
 */
package com.valtevex.QNservices;

public class QNRefTCInfoLst extends QNRef2DocLst {
    public QNRefTCInfoLst (String p_XType) {
        super (p_XType);
        }
    
    public QNRefTCInfo getRefTCInfo (int p_Off) {
        QNRefTCInfo R = (QNRefTCInfo) getItem(p_Off);
        return R;
        }
    public void set (int p_Off, QNRefTCInfo p_TestC) {
        setItem (p_Off, p_TestC);
        }

    static final long serialVersionUID = 61940013L; 
    }

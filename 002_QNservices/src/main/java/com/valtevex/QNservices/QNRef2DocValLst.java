/*
 * Reference list whose getDocVal casts the item at an index to QNRef2DocVal.
 */
package com.valtevex.QNservices;

public class QNRef2DocValLst extends QNRef2DocLst {
	
	static final long serialVersionUID = 61940011L;

	public QNRef2DocValLst(String p_XType){
		super(p_XType);
	}

	public QNRef2DocVal getDocVal(int p_index){
		QNRef2DocVal obj = (QNRef2DocVal)getItem(p_index);
		return obj;
	}


}

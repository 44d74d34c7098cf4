/*
 * Raw ArrayList whose getNode casts the element at an index to QNIdexdNode.
 */
package com.valtevex.QNservices;

import java.util.ArrayList;

public class QNIdexdNodeLst extends ArrayList {

	static final long serialVersionUID = 61940006l;

	public QNIdexdNode getNode(int p_index){
		QNIdexdNode obj = (QNIdexdNode)super.get(p_index);
		return obj;
	}

}

package com.valtevex.Basics;

/**
 * List of UID strings with the result protocol.
 */
public class SetList extends RsltLst<String> {
	static final long serialVersionUID = 1L;

	public String getString(int p_Idx) {
		return get(p_Idx);
	}

	/** Keep only the entries that p_Lst holds too. */
	public void intersect(SetList p_Lst) {
		// retainAll compares by string equality and keeps every duplicate of a matching entry, in
		// this list's order.
		retainAll(p_Lst);
	}
}

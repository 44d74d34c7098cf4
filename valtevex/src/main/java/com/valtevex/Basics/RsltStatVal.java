package com.valtevex.Basics;

/**
 * Status values of a result and their names.
 */
public class RsltStatVal {
	public static final int OK=0;
	public static final int ERROR=1;
	public static final int UNDEF=2;
	public static final int CLOSED=3;
	public static final int UNEXPECTED=4;
	public static final int NOT_FOUND=5;
	/**
	 * These values index label, so the order of the names must match them.
	 */
	public static final int CONSTRAINT=6;

	/** Names of the status values, indexed by the value. */
	public static String[] label={"OK", "Error", "Undefined", "Closed", "Unexpected value", "Not found", "Constraint violation"};
}

package com.valtevex.DBacc;

import com.valtevex.Basics.Rslt;

/**
 * Result of an SQL statement that changes rows.
 */
public class SQLRslt extends Rslt {
	/** Number of rows changed. */
	public int m_RowCnt;

	public SQLRslt() {
		// Starts OK; execP replaces the status when the statement fails.
		super(true);
	}
}

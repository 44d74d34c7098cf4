package com.valtevex.DBacc;

import java.util.ArrayList;

/**
 * Columns and values of one insert or update on a table.
 */
public class QuerySet {
	String m_Table;
	ArrayList<String[]> m_Cols;
	/**
	 * Only update reads the key columns, to build its WHERE; insert uses m_Cols alone.
	 */
	ArrayList<String[]> m_KeyCols=new ArrayList<String[]>();

	/**
	 * @param p_ColNum number of columns.
	 * @param p_Table
	 */
	public QuerySet(int p_ColNum, String p_Table) {
		m_Table=p_Table;
		// p_ColNum only presizes the list; more columns can still be added.
		m_Cols=new ArrayList<String[]>(p_ColNum);
	}

	/**
	 * Key column: selects the row to update.
	 * @param p_Name
	 * @param p_Val
	 * @param p_IsKey
	 */
	public void addKeyCol(String p_Name, String p_Val, boolean p_IsKey) {
		m_KeyCols.add(new String[] {p_Name, p_Val});
	}

	/**
	 * Column to insert or update.
	 * @param p_Name
	 * @param p_Val
	 * @param p_IsKey
	 */
	public void addQCol(String p_Name, String p_Val, boolean p_IsKey) {
		m_Cols.add(new String[] {p_Name, p_Val});
	}
}

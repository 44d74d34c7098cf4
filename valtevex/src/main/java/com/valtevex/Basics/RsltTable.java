package com.valtevex.Basics;

/**
 * Result table, e.g. of a DB select: rows of string cells.
 */
public class RsltTable extends Rslt2DArray {

	public RsltTable() {
		super();
	}

	public RsltTable(boolean p_OK) {
		super(p_OK);
	}

	public RsltTable(int p_Cols) {
		super(p_Cols);
	}

	public RsltTable(int p_Cols, int p_Rows) {
		super(p_Cols, p_Rows);
	}

	/** Append the rows of another table; a table that held nothing (status 5) becomes OK by rows. */
	public void addRange(RsltTable p_Tbl) {
		// The row arrays are shared with p_Tbl, not copied, so a changed cell shows in both
		// tables.
		for (String[] row : p_Tbl.m_Rows)
			add(row);
	}

	/**
	 * @param p_Val value to look for.
	 * @param p_Col column to search.
	 * @return index of the first row holding p_Val in p_Col, or -1.
	 */
	public int findVal(String p_Val, int p_Col) {
		for (int i=0; i<m_Rows.size(); ++i) {
			String[] row=m_Rows.get(i);
			// Rows too short for p_Col are skipped and null cells never match. A null p_Val
			// throws.
			if (p_Col<row.length && p_Val.equals(row[p_Col]))
				return i;
		}
		return -1;
	}

	/**
	 * @param p_Val value to look for.
	 * @param p_SrchCol column to search.
	 * @param p_RsltCol column of the value returned.
	 * @return the cell p_RsltCol of the first row holding p_Val in p_SrchCol; status 5 if there is none.
	 */
	public RsltString getValWhere(String p_Val, int p_SrchCol, int p_RsltCol) {
		RsltString res=new RsltString();
		int i=findVal(p_Val, p_SrchCol);
		// With no matching row the result is status 5 and "". A matching row with no such cell
		// gives OK and "".
		if (i<0)
			res.setRsltStat(RsltStatVal.NOT_FOUND);
		else
			res.setString(getCell(p_RsltCol, i));
		return res;
	}

	public boolean isNotEmpty() {
		return !m_Rows.isEmpty();
	}

	/**
	 * Append the rows of another table whose key cell is not yet in this table;
	 * a table that held nothing (status 5) becomes OK by rows.
	 * @param p_Tbl
	 * @param p_KeyCol column compared.
	 */
	public void merge(RsltTable p_Tbl, int p_KeyCol) {
		for (String[] row : p_Tbl.m_Rows) {
			// Rows added earlier in this loop count as well, so duplicate keys in p_Tbl keep only
			// their first row. A row too short for p_KeyCol throws.
			if (findVal(row[p_KeyCol], p_KeyCol)<0)
				add(row);
		}
	}

	public void remove(int p_Row) {
		m_Rows.remove(p_Row);
	}

	/** Remove the rows from p_From (inclusive) to p_To (exclusive). */
	public void removeRange(int p_From, int p_To) {
		// Needs 0 <= p_From <= p_To <= size, else IndexOutOfBoundsException.
		m_Rows.subList(p_From, p_To).clear();
	}

	public void setColSize(int p_Cols) {
		m_Cols=p_Cols;
	}

	/** @return the number of rows. */
	public int size() {
		// Counts rows only; m_Cols plays no part.
		return m_Rows.size();
	}
}

package com.valtevex.Basics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Function;

/**
 * Result holding a table of string rows; cells are addressed as (column, row).
 */
public class Rslt2DArray extends Rslt {
	protected ArrayList<String[]> m_Rows;
	protected int m_Cols;

	/**
	 * The constructors without p_Cols leave m_Cols at 0.
	 */
	public Rslt2DArray() {
		super();
		m_Rows=new ArrayList<String[]>();
	}

	public Rslt2DArray(boolean p_OK) {
		super(p_OK);
		m_Rows=new ArrayList<String[]>();
	}

	/** @param p_Cols number of columns. */
	public Rslt2DArray(int p_Cols) {
		this(p_Cols, 10);
	}

	/**
	 * @param p_Cols number of columns.
	 * @param p_Rows expected number of rows.
	 */
	public Rslt2DArray(int p_Cols, int p_Rows) {
		super();
		m_Cols=p_Cols;
		// The capacity is at least 1; a negative capacity would throw.
		m_Rows=new ArrayList<String[]>(Math.max(p_Rows, 1));
	}

	/** Add a row; a table that held nothing (status 5) becomes OK. */
	public void add(String[] p_Row) {
		m_Rows.add(p_Row);
		// Only NOT_FOUND turns OK here; an error status stays after rows are added.
		if (isInStat(RsltStatVal.NOT_FOUND))
			setOK();
	}

	/** @return the cell; "" where the table has none. */
	public String getCell(int p_Col, int p_Row) {
		if (p_Row<0 || p_Row>=m_Rows.size())
			return "";
		String[] row=m_Rows.get(p_Row);
		// Rows may be shorter than others or hold null cells; both read as "".
		return p_Col<0 || p_Col>=row.length || row[p_Col]==null?"":row[p_Col];
	}

	public String[] getRow(int p_Row) {
		return m_Rows.get(p_Row);
	}

	public int getRowNum() {
		return m_Rows.size();
	}

	/**
	 * Sort the rows by a column.
	 * @param p_Col column to sort by.
	 * @param p_Desc true: descending, the greatest value in row 0.
	 * @param p_Numeric true: compare the cells as numbers, else as strings.
	 * A missing or empty cell counts as the least value.
	 */
	public void sort(int p_Col, boolean p_Desc, boolean p_Numeric) {
		// A negative p_Col throws; a column past the end of a row reads as "".
		Function<String[], String> cell=r -> p_Col<r.length && r[p_Col]!=null?r[p_Col]:"";
		// Numeric: blank cells map to null and sort first. Text that is not a number throws
		// NumberFormatException. "9" comes before "10" as numbers, after it as strings.
		Comparator<String[]> cmp=p_Numeric
				? Comparator.comparing((String[] r) -> cell.apply(r).isBlank()?null:new BigDecimal(cell.apply(r).trim()),
						Comparator.nullsFirst(Comparator.<BigDecimal>naturalOrder()))
				: Comparator.comparing(cell);
		// Reversing puts blank cells last when descending. List.sort is stable, so equal rows keep
		// their order.
		m_Rows.sort(p_Desc?cmp.reversed():cmp);
	}
}

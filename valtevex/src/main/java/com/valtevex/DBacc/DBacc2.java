package com.valtevex.DBacc;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Access to a MariaDB/MySQL database over JDBC.
 * Changes stay open until doCommit(true) commits them, doCommit(false) rolls them back.
 */
public class DBacc2 extends Rslt {
	/** The connection. */
	private Connection m_Conn;

	/**
	 * Connect to a database.
	 * @param p_DBName
	 * @param p_Host
	 * @param p_User
	 * @param p_PW
	 */
	public DBacc2(String p_DBName, String p_Host, String p_User, String p_PW) {
		super();
		try {
			m_Conn=DriverManager.getConnection("jdbc:mariadb://"+p_Host+"/"+p_DBName, p_User, p_PW);
			// With auto-commit off, every statement joins one open transaction until doCommit,
			// close or the next startTrans ends it.
			m_Conn.setAutoCommit(false);
			// READ COMMITTED: this connection sees only the changes that other connections have
			// committed.
			m_Conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			setOK();
		} catch (Exception excp) {
			setRsltByExcp(excp);
			addRsltAddInfo("Connecting to database '"+p_DBName+"' at '"+p_Host+"' failed.");
		}
	}

	/** Close the connection; open changes are rolled back. */
	public void close() {
		try {
			if (m_Conn!=null) {
				try {
					// Rolling back first means closing never commits open changes; the finally
					// closes the connection even when the rollback throws.
					m_Conn.rollback();
				} finally {
					m_Conn.close();
				}
			}
		} catch (Exception excp) {
			setRsltByExcp(excp);
		}
	}

	/**
	 * Delete rows.
	 * @param p_Table
	 * @param p_Where condition, without 'WHERE'.
	 */
	public Rslt delete(String p_Table, String p_Where) {
		return execP("DELETE FROM "+p_Table+" WHERE "+p_Where);
	}

	/** Commit (p_OK) or roll back the open changes. */
	public void doCommit(boolean p_OK) {
		try {
			if (p_OK)
				m_Conn.commit();
			else
				m_Conn.rollback();
		} catch (Exception excp) {
			setRsltByExcp(excp);
		}
	}

	/** Escape a string for a quoted SQL literal. */
	public String escapeStr2(String p_Str) {
		return p_Str.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Select with a statement of one's own: p_Stmnt + columns + p_Appx; status 5 if no row is found.
	 * @param p_Stmnt e.g. "SELECT DISTINCT ".
	 * @param p_Cols
	 * @param p_Appx e.g. " FROM ... WHERE ...".
	 */
	public RsltTable freeSelect(String p_Stmnt, String[] p_Cols, String p_Appx) {
		// The parts are joined as they are, so p_Stmnt must end and p_Appx must begin with a
		// space: "SELECT DISTINCT " + "A, B" + " FROM T" gives "SELECT DISTINCT A, B FROM T".
		return notFoundIfEmpty(selectP(p_Stmnt+String.join(", ", p_Cols)+p_Appx));
	}

	/**
	 * Increment a counter row and return its new value; committed at once.
	 * @param p_Table table of the counters (Name, Cnt).
	 * @param p_Name name of the counter.
	 */
	public RsltString getIncrCounter(String p_Table, String p_Name) {
		RsltString res=new RsltString(true);
		// LAST_INSERT_ID(expr) stores the new count for this connection only, so the SELECT below
		// reads this increment even if other connections increment the same counter. No row
		// changed means there is no counter named p_Name.
		SQLRslt upd=execP("UPDATE "+p_Table+" SET Cnt=LAST_INSERT_ID(Cnt+1) WHERE Name=?", p_Name);
		if (res.checkRslt(upd)) {
			if (upd.m_RowCnt<1) {
				res.setRsltStat(RsltStatVal.NOT_FOUND);
				res.addRsltAddInfo("Counter '"+p_Name+"' not found.");
			} else {
				RsltTable tbl=selectP("SELECT LAST_INSERT_ID()");
				if (res.checkRslt(tbl))
					res.setString(tbl.getCell(0, 0));
			}
		}
		// This commits or rolls back everything open on the connection, not only this update.
		doCommit(res.isOK());
		return res;
	}

	/** Insert a row. A duplicate key gives status 6. */
	public SQLRslt insert(QuerySet p_QSet) {
		StringBuilder cols=new StringBuilder();
		StringBuilder marks=new StringBuilder();
		Object[] vals=new Object[p_QSet.m_Cols.size()];
		for (int i=0; i<vals.length; ++i) {
			String[] col=p_QSet.m_Cols.get(i);
			// Names, '?' marks and vals share the order of m_Cols. Columns A and B give "(A, B)
			// VALUES (?, ?)" with vals {a, b}.
			cols.append(i>0?", ":"").append(col[0]);
			marks.append(i>0?", ?":"?");
			vals[i]=col[1];
		}
		return execP("INSERT INTO "+p_QSet.m_Table+" ("+cols+") VALUES ("+marks+")", vals);
	}

	/**
	 * Run a changing statement with parameters.
	 * @param p_SQL
	 * @param p_Params values bound to the '?'.
	 */
	public SQLRslt execP(String p_SQL, Object... p_Params) {
		SQLRslt res=new SQLRslt();
		try (PreparedStatement stmt=m_Conn.prepareStatement(p_SQL)) {
			bind(stmt, p_Params);
			res.m_RowCnt=stmt.executeUpdate();
		} catch (SQLException excp) {
			res.setRsltByExcp(excp);
			// SQLState class 23 is an integrity constraint violation, such as a duplicate key.
			// Other errors keep the status set from the exception.
			if (excp.getSQLState()!=null && excp.getSQLState().startsWith("23"))
				res.setRsltStat(RsltStatVal.CONSTRAINT);
			res.addRsltAddInfo("SQL failed: "+p_SQL);
		}
		return res;
	}

	/**
	 * Select with parameters.
	 * @param p_SQL
	 * @param p_Params values bound to the '?'.
	 * @return the rows; OK also when there is none.
	 */
	public RsltTable selectP(String p_SQL, Object... p_Params) {
		RsltTable res=new RsltTable(true);
		try (PreparedStatement stmt=m_Conn.prepareStatement(p_SQL)) {
			bind(stmt, p_Params);
			try (ResultSet rs=stmt.executeQuery()) {
				// The column count is set even when there is no row, so callers see the width of
				// an empty result.
				int cols=rs.getMetaData().getColumnCount();
				res.setColSize(cols);
				while (rs.next()) {
					String[] row=new String[cols];
					for (int i=0; i<cols; ++i) {
						String val=rs.getString(i+1);
						// SQL NULL reads as "", so callers cannot tell NULL from an empty string.
						row[i]=val==null?"":val;
					}
					res.add(row);
				}
			}
		} catch (SQLException excp) {
			res.setRsltByExcp(excp);
			res.addRsltAddInfo("SQL failed: "+p_SQL);
		}
		return res;
	}

	private static void bind(PreparedStatement p_Stmt, Object[] p_Params) throws SQLException {
		for (int i=0; i<p_Params.length; ++i)
			p_Stmt.setObject(i+1, p_Params[i]);
	}

	/**
	 * Select columns of a table; status 5 if no row is found.
	 * @param p_Table
	 * @param p_Cols
	 * @param p_Tail e.g. "WHERE ... ORDER BY ...".
	 * @param p_Params values bound to the '?' of p_Tail.
	 */
	public RsltTable select(String p_Table, String[] p_Cols, String p_Tail, Object... p_Params) {
		return notFoundIfEmpty(selectP("SELECT "+String.join(", ", p_Cols)+" FROM "+p_Table+" "+p_Tail, p_Params));
	}

	/** A select that finds no row answers status 5 (not found). */
	private static RsltTable notFoundIfEmpty(RsltTable p_Tbl) {
		// Only an OK result becomes NOT_FOUND; a failed select keeps its error status.
		if (p_Tbl.isOK() && !p_Tbl.isNotEmpty()) {
			p_Tbl.setRsltStat(RsltStatVal.NOT_FOUND);
			p_Tbl.addRsltAddInfo("No row found.");
		}
		return p_Tbl;
	}

	/** Start a transaction: the changes that follow stay open until doCommit. */
	public void startTrans() {
		// Committing what is open makes the statements that follow start a fresh transaction.
		doCommit(true);
	}

	/** Update the rows selected by the key columns. */
	public SQLRslt update(QuerySet p_QSet) {
		StringBuilder sql=new StringBuilder("UPDATE "+p_QSet.m_Table+" SET ");
		// vals holds the SET values first and then the key values, in the order of the '?' marks.
		// Columns A, B and key K give "SET A=?, B=? WHERE K=?" with vals {a, b, k}.
		Object[] vals=new Object[p_QSet.m_Cols.size()+p_QSet.m_KeyCols.size()];
		int k=0;
		for (String[] col : p_QSet.m_Cols) {
			sql.append(k>0?", ":"").append(col[0]).append("=?");
			vals[k++]=col[1];
		}
		sql.append(" WHERE ");
		for (int i=0; i<p_QSet.m_KeyCols.size(); ++i) {
			String[] col=p_QSet.m_KeyCols.get(i);
			sql.append(i>0?" AND ":"").append(col[0]).append("=?");
			vals[k++]=col[1];
		}
		return execP(sql.toString(), vals);
	}
}

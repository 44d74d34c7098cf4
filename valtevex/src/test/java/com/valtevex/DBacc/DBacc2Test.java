/*
 * Runs insert, select, update, delete, rollback and counter operations against a live table
 * DataLst. Each test instance tags its rows with a name built from System.nanoTime, and the
 * after-each step deletes those rows, commits and closes the connection, so runs do not see each
 * other's data. doCommit(true) commits and doCommit(false) rolls back, as the rollback test shows.
 */
package com.valtevex.DBacc;

import static org.junit.jupiter.api.Assertions.*;

import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Against the MariaDB that db/setup.sh starts. */
class DBacc2Test {
	private DBacc2 m_DB;
	/**
	 * Every row a test writes carries this value in Name.
	 */
	private final String m_Name="T"+System.nanoTime();

	@BeforeEach
	void open() {
		m_DB=new DBacc2("QNdata", "localhost", "QANuser", "DB_PASSWORD");
		assertTrue(m_DB.isOK());
	}

	@AfterEach
	void close() {
		m_DB.delete("DataLst", "Name = '"+m_Name+"'");
		m_DB.doCommit(true);
		m_DB.close();
	}

	/**
	 * Adds one row with this test's name and the given value, returning the insert result so the
	 * caller can check its state.
	 */
	private SQLRslt insert(String p_Val) {
		QuerySet qs=new QuerySet(2, "DataLst");
		qs.addQCol("Name", m_Name, false);
		qs.addQCol("Val", p_Val, true);
		return m_DB.insert(qs);
	}

	@Test
	void insertSelectUpdateDelete() {
		assertTrue(insert("b'1").isOK());
		assertTrue(insert("a").isOK());
		m_DB.doCommit(true);
		// This Name and Val pair is already committed, so inserting it again must report state 6;
		// the rollback after it clears the failed statement.
		assertTrue(insert("a").isInStat(6), "duplicate key");
		m_DB.doCommit(false);

		// BINARY compares bytes, so "b'1" sorts above "a" and comes first in descending order.
		RsltTable t=m_DB.select("DataLst", new String[] {"Val"}, "WHERE Name = '"+m_DB.escapeStr2(m_Name)+"' ORDER BY BINARY Val DESC");
		assertTrue(t.isOK());
		assertEquals(2, t.size());
		assertEquals("b'1", t.getCell(0, 0));
		// freeSelect puts the column list between the given prefix and suffix to form the
		// statement.
		t=m_DB.freeSelect("SELECT DISTINCT ", new String[] {"Name"}, " FROM DataLst WHERE Val = '"+m_DB.escapeStr2("b'1")+"' LIMIT 1");
		assertEquals(m_Name, t.getCell(0, 0));

		QuerySet qs=new QuerySet(1, "DataLst");
		qs.addQCol("Val", "c", false);
		// Both key columns must match, so only the row whose Val is "a" becomes "c".
		qs.addKeyCol("Name", m_Name, true);
		qs.addKeyCol("Val", "a", true);
		assertTrue(m_DB.update(qs).isOK());
		// The quote inside the value is doubled by hand in the SQL literal, matching the stored
		// b'1.
		assertTrue(m_DB.delete("DataLst", "Name = '"+m_Name+"' AND Val = 'b''1'").isOK());
		m_DB.doCommit(true);
		t=m_DB.select("DataLst", new String[] {"Val"}, "WHERE Name = '"+m_Name+"'");
		assertEquals(1, t.size());
		assertEquals("c", t.getCell(0, 0));
		assertTrue(m_DB.select("NoSuchTable", new String[] {"x"}, "").notOK());
	}

	@Test
	void rollbackDropsOpenChanges() {
		// The insert is made inside an explicit transaction, so rolling back leaves no row and the
		// select reports state 5.
		m_DB.startTrans();
		assertTrue(insert("x").isOK());
		m_DB.doCommit(false);
		RsltTable t=m_DB.select("DataLst", new String[] {"Val"}, "WHERE Name = '"+m_Name+"'");
		assertFalse(t.isNotEmpty());
		assertTrue(t.isInStat(5), "nothing found");
	}

	@Test
	void counterCountsUp() {
		RsltString a=m_DB.getIncrCounter("Counters", "PRCount");
		RsltString b=m_DB.getIncrCounter("Counters", "PRCount");
		assertTrue(a.isOK());
		assertEquals(Long.parseLong(a.getString())+1, Long.parseLong(b.getString()));
		// An unknown counter gives state 5 rather than an error.
		assertTrue(m_DB.getIncrCounter("Counters", "NoCounter").isInStat(5));
	}
}

/*
 * Exercises the table and list result types: lookups by column value, how adding rows changes a
 * result's state, merging on a key column, cutting a range of rows, sorting and set intersection.
 * Cells are read as getCell(column, row). A freshly made empty table reports state 5.
 */
package com.valtevex.Basics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RsltTableTest {

	/**
	 * Builds a two-column table with one row per name, whose second cell is the name plus "-grp",
	 * so column 0 can serve as the key.
	 */
	private static RsltTable tbl(String... names) {
		RsltTable t=new RsltTable(true);
		for (String n : names)
			t.add(new String[] {n, n+"-grp"});
		return t;
	}

	@Test
	void lookUps() {
		RsltTable t=tbl("a", "b");
		assertEquals(1, t.findVal("b", 0));
		assertEquals(-1, t.findVal("c", 0));
		RsltString v=t.getValWhere("b", 0, 1);
		assertTrue(v.isOK());
		assertEquals("b-grp", v.getString());
		// A value missing from the search column gives state 5 rather than an error.
		assertTrue(t.getValWhere("c", 0, 1).isInStat(5));
	}

	@Test
	void addingRowsToAnEmptyTableMakesItOK() {
		RsltTable t=new RsltTable();
		assertTrue(t.isInStat(5));
		t.addRange(tbl("a"));
		assertTrue(t.isOK());
		RsltTable err=new RsltTable();
		err.setInError("failed");
		// Adding rows lifts only the empty state; an error set beforehand must survive the add.
		err.add(new String[] {"a"});
		assertTrue(err.notOK(), "a failure stays");
		RsltLst<String> lst=new RsltLst<String>();
		lst.addVal("x");
		assertTrue(lst.isOK());
	}

	@Test
	void mergeAddsOnlyNewKeysAndRemoveRangeCuts() {
		RsltTable t=tbl("a", "b");
		// merge keys on column 0: "b" is already there, so only "c" is appended, giving rows a, b,
		// c.
		t.merge(tbl("b", "c"), 0);
		assertEquals(3, t.size());
		assertEquals("c", t.getCell(0, 2));
		// The end index is exclusive: rows 1 and 2 go, leaving row 0 ("a").
		t.removeRange(1, 3);
		assertEquals(1, t.getRowNum());
		assertEquals("a", t.getCell(0, 0));
		RsltTable e=new RsltTable();
		e.merge(tbl("a"), 0);
		assertTrue(e.isOK(), "an empty table that takes rows becomes OK");
	}

	@Test
	void sortPutsGreatestFirstWhenDescending() {
		Rslt2DArray a=new Rslt2DArray(true);
		a.add(new String[] {"2010-05-01", "1.0"});
		a.add(new String[] {"2010-07-01", "1.2"});
		a.add(new String[] {"2010-06-01", "1.1"});
		// Arguments are column, descending, numeric; descending text order puts 2010-07-01 first,
		// and its column 1 holds 1.2.
		a.sort(0, true, false);
		assertEquals("1.2", a.getCell(1, 0));
		Rslt2DArray n=new Rslt2DArray(true);
		n.add(new String[] {"10"});
		n.add(new String[] {"9"});
		// Numeric ascending puts 9 before 10, where text order would put "10" first.
		n.sort(0, false, true);
		assertEquals("9", n.getCell(0, 0));
		// Blank, short and null rows must not break a numeric sort, and 10 still leads.
		n.add(new String[] {""});
		n.add(new String[] {});
		n.add(new String[] {null});
		n.sort(0, true, true);
		assertEquals("10", n.getCell(0, 0));
		a.add(new String[] {null, "0.9"});
		// Of the four rows sorted descending, the null date ends up last, at row 3.
		a.sort(0, true, false);
		assertEquals("0.9", a.getCell(1, 3), "an empty cell sorts as the least");
	}

	@Test
	void intersectKeepsCommonEntries() {
		SetList a=new SetList();
		a.add("1"); a.add("2"); a.add("3");
		SetList b=new SetList();
		b.add("3"); b.add("1");
		// Entries of a that b lacks are dropped and a's own order is kept, leaving 1 then 3.
		a.intersect(b);
		assertEquals(2, a.size());
		assertEquals("1", a.getString(0));
		assertEquals("3", a.getString(1));
	}
}

/*
 * Checks how results pass status to each other: checkRslt copies a failure into the caller and
 * keeps the first one. The tolerant forms accept state 5 and treat every other failure as failure.
 */
package com.valtevex.Basics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RsltTest {

	@Test
	void checkRsltCopiesFailureAndKeepsTheFirst() {
		Rslt res=new Rslt(true);
		assertTrue(res.checkRslt(new RsltString("x")));
		assertTrue(res.isOK());

		Rslt dup=new Rslt(true);
		dup.setRsltStat(6);
		dup.addRsltAddInfo("Duplicate entry");
		// checkRslt returns false and copies state 6 together with the added info, which becomes
		// the final message.
		assertFalse(res.checkRslt(dup));
		assertTrue(res.isInStat(6));
		assertEquals("Duplicate entry", res.getRsltFinalMsg());

		Rslt err=new Rslt(true);
		err.setInError("later");
		res.checkRslt(err);
		assertTrue(res.isInStat(6), "an earlier failure stays");

		RsltString empty=new RsltString();
		// A result still in state 5 gives way to a later error, taking state 1 and its message.
		empty.checkRslt(err);
		assertTrue(empty.isInStat(1), "nothing there gives way to an error");
		assertEquals("later", empty.getRsltInitialMsg());
	}

	@Test
	void tolerantFormsAcceptNotFoundOnly() {
		RsltString missing=new RsltString();
		assertTrue(missing.isInStat(5));
		assertTrue(missing.isOK(true));
		assertFalse(missing.notOK(true));
		assertTrue(missing.notOK());
		Rslt res=new Rslt(true);
		// With true, state 5 counts as success and the caller stays OK; with false it is copied
		// like any failure.
		assertTrue(res.checkRslt(missing, true));
		assertTrue(res.isOK());
		assertFalse(res.checkRslt(missing, false));
		assertTrue(res.isInStat(5));

		Rslt err=new Rslt(true);
		// A failure set from an exception is not excused by the tolerant forms.
		err.setRsltByExcp(new IllegalStateException("boom"));
		assertFalse(err.isOK(true));
		assertFalse(new Rslt(true).checkRslt(err, true));

		SetList lst=new SetList();
		lst.setRsltStat(5);
		assertFalse(lst.notOK(true));
		assertTrue(lst.notOK());
	}

	@Test
	void setStringMakesOkUnlessTold() {
		RsltString s=new RsltString();
		s.setString("a");
		assertTrue(s.isOK());
		RsltString f=new RsltString(true);
		f.setInError("failed");
		// Passing false stores the text without clearing the error, so the string can be read
		// while the state still shows failure.
		f.setString("<p>failed</p>", false);
		assertTrue(f.notOK());
		assertEquals("<p>failed</p>", f.toString());
	}
}

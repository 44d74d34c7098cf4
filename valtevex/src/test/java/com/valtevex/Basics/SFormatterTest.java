/*
 * Tests string helpers: placeholder formatting, HTML escaping and unescaping, repair of UTF-8 text
 * that was read as ISO-8859-1, salted PBKDF2 digests, and splitting ISO date-times into date and
 * time.
 */
package com.valtevex.Basics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SFormatterTest {

	@Test
	void formatFillsPlaceholders() {
		assertEquals("Status set to 'closed' by bob.", SFormatter.format("Status set to '{0}' by {1}.", "closed", "bob"));
		// A placeholder with no matching argument is left as written.
		assertEquals("Hello {1}", SFormatter.format("Hello {1}", "x"));
	}

	@Test
	void htmlEncodingIsInverse() {
		String s="a<b> & \"c\" 'd' \u00fc";
		String enc=SFormatter.encodeHTML(s);
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &#39;d&#39; \u00fc", enc);
		assertEquals(s, SFormatter.decodeHTML(enc));
		// Text that is not a known entity passes through unchanged.
		assertEquals("& x;", SFormatter.decodeHTML("& x;"));
		// Entities already present are kept rather than escaped a second time, while raw quotes
		// and angle brackets are escaped.
		assertEquals("a &amp; b &quot;c&quot; &lt;", SFormatter.encode4InpHTML("a &amp; b \"c\" <"));
	}

	@Test
	void utf8ReadAsIsoIsRepaired() {
		String text="Gr\u00fc\u00dfe \u20ac";
		// conv2HidUTF8 yields a garbled form that conv2UTF8 must turn back into the original when
		// told the text was read as ISO-8859-1.
		RsltString val=new RsltString(SFormatter.conv2HidUTF8(text));
		assertNotEquals(text, val.getString());
		assertEquals(text, SFormatter.conv2UTF8(val, "ISO-8859-1").getString());
		assertTrue(val.isOK());
		RsltString missing=SFormatter.conv2UTF8(new RsltString(), "ISO-8859-1");
		assertTrue(missing.isInStat(5), "a missing value stays missing");
		assertEquals("M\u00fcller", SFormatter.conv2UTF8("M\u00fcller"), "no UTF-8 bytes: unchanged");
	}

	@Test
	void digestIsSaltedPBKDF2() {
		String dig=SFormatter.digestPBKDF2("abc");
		// The digest has three dollar-separated fields: 32 hex digits, the fixed value 20000 and
		// 64 hex digits; a second call on the same input must give a different digest.
		assertTrue(dig.matches("[0-9a-f]{32}\\$20000\\$[0-9a-f]{64}"), dig);
		assertNotEquals(dig, SFormatter.digestPBKDF2("abc"));
	}

	@Test
	void isoDateTimeIsSplit() {
		assertEquals("2026-12-10", BTools.getDateFromISODateTime("2026-12-10T14:03:59"));
		assertEquals("14:03:59", BTools.getTimeFromISODateTime("2026-12-10T14:03:59"));
		assertTrue(BTools.getNowISODateTimeSec().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
	}
}

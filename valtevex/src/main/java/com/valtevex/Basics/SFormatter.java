package com.valtevex.Basics;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * String conversions: HTML, URL, UTF-8, digests and message patterns.
 */
public class SFormatter {

	/**
	 * Hide UTF-8 in a byte string: each UTF-8 byte of p_Str becomes one ISO-8859-1 character.
	 * The inverse of conv2UTF8.
	 */
	public static String conv2HidUTF8(String p_Str) {
		// For example "é" gives the two characters "Ã©".
		return new String(p_Str.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/**
	 * A value whose UTF-8 bytes were read as single characters in p_Enc is turned back into its text.
	 * A value that is no such byte string stays as it is.
	 */
	public static RsltString conv2UTF8(RsltString p_Val, String p_Enc) {
		try {
			// A character above 255 cannot be a byte, so the value is already text.
			if (!p_Val.getString().chars().allMatch(c -> c<256))
				return p_Val;
			byte[] bytes=p_Val.getString().getBytes(p_Enc);
			// REPORT makes bytes that are not UTF-8 throw instead of becoming replacement
			// characters. For example "Ã©" becomes "é", while a lone "é" (one byte) stays.
			String str=StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
			// false: the status of p_Val is kept.
			p_Val.setString(str, false);
		} catch (CharacterCodingException excp) {
			// not UTF-8: the value stays
		} catch (Exception excp) {
			// Other exceptions, such as an unknown charset name, put the result in error.
			p_Val.setRsltByExcp(excp);
		}
		return p_Val;
	}

	/** conv2UTF8 of a string read as ISO-8859-1. */
	public static String conv2UTF8(String p_Str) {
		return conv2UTF8(new RsltString(p_Str), "ISO-8859-1").getString();
	}

	/** Inverse of encodeHTML; numeric character references are decoded too. */
	public static String decodeHTML(String p_Str) {
		StringBuilder sb=new StringBuilder(p_Str.length());
		int i=0;
		while (i<p_Str.length()) {
			char c=p_Str.charAt(i);
			// e is the first ';' after i, so an '&' with no ';' after it stays as it is.
			int e=p_Str.indexOf(';', i);
			if (c=='&' && e>i) {
				String ent=p_Str.substring(i+1, e);
				String rep=null;
				switch (ent) {
					case "amp": rep="&"; break;
					case "lt": rep="<"; break;
					case "gt": rep=">"; break;
					case "quot": rep="\""; break;
					case "apos": rep="'"; break;
					default:
						// For example "&#233;" and "&#xE9;" both give "é". An unknown name such as
						// "&nbsp;" stays as it is.
						if (ent.matches("#[0-9]{1,7}"))
							rep=new String(Character.toChars(Integer.parseInt(ent.substring(1))));
						else if (ent.matches("#[xX][0-9a-fA-F]{1,6}"))
							rep=new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
				}
				if (rep!=null) {
					sb.append(rep);
					i=e+1;
					continue;
				}
			}
			sb.append(c);
			++i;
		}
		return sb.toString();
	}

	/**
	 * @return the salted PBKDF2 (HmacSHA256, 20000 iterations) digest of p_Str as the login realm reads it:
	 * hex salt, '$', iterations, '$', lowercase hex key.
	 */
	public static String digestPBKDF2(String p_Str) {
		try {
			byte[] salt=new byte[16];
			new SecureRandom().nextBytes(salt);
			byte[] dig=SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(p_Str.toCharArray(), salt, 20000, 256)).getEncoded();
			// 32 hex characters of salt, "$20000$", then 64 hex characters. The salt is new on
			// each call, so the same input gives a new string each time.
			return HexFormat.of().formatHex(salt)+"$20000$"+HexFormat.of().formatHex(dig);
		} catch (Exception excp) {
			throw new IllegalStateException(excp);
		}
	}

	/**
	 * Encode a value for a quoted HTML input value (or JSON string in a page):
	 * quotes and angle brackets are encoded, an '&amp;' only where it does not start an entity,
	 * so that a value stored HTML-encoded is not encoded twice.
	 */
	public static String encode4InpHTML(String p_Str) {
		// For example "a &amp; b & c" becomes "a &amp; b &amp; c". Any "&name;" is left alone,
		// known or not.
		String str=p_Str.replaceAll("&(?!(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);)", "&amp;");
		// '&' is handled first, so the '&' of the entities added here is not encoded again.
		return str.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Encode the HTML special characters &amp;, &lt;, &gt;, quotes. */
	public static String encodeHTML(String p_Str) {
		StringBuilder sb=new StringBuilder(p_Str.length());
		for (int i=0; i<p_Str.length(); ++i) {
			char c=p_Str.charAt(i);
			switch (c) {
				// Every '&' is encoded, so encoding twice gives "&amp;amp;".
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** URL-encode a string whose characters are bytes (see conv2HidUTF8). */
	public static String encodeURL(String p_Str) {
		try {
			// ISO-8859-1 turns each character into one byte, so a string from conv2HidUTF8 gives
			// the %XX of its UTF-8 bytes. A space becomes '+'.
			return URLEncoder.encode(p_Str, "ISO-8859-1");
		} catch (Exception excp) {
			return p_Str;
		}
	}

	/** Fill the arguments into the placeholders {0}, {1}, ... of p_Pattern. */
	public static String format(String p_Pattern, String... p_Args) {
		String res=p_Pattern;
		for (int i=0; i<p_Args.length; ++i)
			res=res.replace("{"+i+"}", String.valueOf(p_Args[i]));
		return res;
	}
}

package com.valtevex.Basics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time tools (ISO formats).
 */
public class BTools {

	/** @return the date part of "yyyy-MM-ddTHH:mm:ss". */
	public static String getDateFromISODateTime(String p_DateTime) {
		// Without a 'T' the whole string counts as the date, and the time part is "".
		int p=p_DateTime.indexOf('T');
		return p<0?p_DateTime:p_DateTime.substring(0, p);
	}

	/** @return today as "yyyy-MM-dd". */
	public static String getNowISODate() {
		// A new SimpleDateFormat on each call, since the class is not thread-safe. The JVM's
		// default time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** @return now as "yyyy-MM-ddTHH:mm:ss". */
	public static String getNowISODateTimeSec() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** @return now as "HH:mm:ss". */
	public static String getNowISOTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** @return the time part of "yyyy-MM-ddTHH:mm:ss". */
	public static String getTimeFromISODateTime(String p_DateTime) {
		int p=p_DateTime.indexOf('T');
		return p<0?"":p_DateTime.substring(p+1);
	}
}

/*
 * Null-tolerant string helpers, plus date stamps in yyyyMMdd and yyyyMMddHHmmss form.
 */
package net.prilalio.posonline4s.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

	/** True for null, "" and text made only of blanks. */
	public static boolean isEmpty(CharSequence input) {
		if (input == null) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; any other character, such as a
			// non-breaking space, makes the text non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	public static int toInt(String str, int defValue) {
		if (str == null) {
			return defValue;
		}
		try {
			// Trimming lets " 12 " give 12; text that is not a number, or does not fit in an int,
			// gives defValue.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/** Today as a number of the form yyyyMMdd, e.g. 20150131. */
	public static long getToday() {
		// Uses a new SimpleDateFormat on every call because the class is not thread-safe.
		// Locale.US keeps the digits ASCII. The device time zone decides the day.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/** The current time as yyyyMMddHHmmss, used to name files. */
	public static String getNow() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** Replaces each run of blanks, tabs and line breaks with the given text. */
	public static String replaceBlank(String str, String replacement) {
		if (str == null) {
			// null gives "" rather than null.
			return "";
		}
		// Runs of whitespace are collapsed: "a \t b" with "_" gives "a_b".
		return str.replaceAll("\\s+", replacement);
	}
}

/*
 * Turns date text in any of several formats into a Date, or into one canonical text form.
 */
package com.mivorio.dev128364.app179977;

import java.text.ParseException;
import java.util.Date;

public final class DateParser {

	// The one sortable UTC text form stored for feed dates and refresh times.
	static final String CANONICAL = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Patterns are tried in order and the first one that parses wins. DateFormat.parse accepts a
	 * matching prefix, so the longer forms come first and the bare year comes last.
	 */
	private static final String[] PATTERNS = { CANONICAL, "EEE, d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd", "yyyy" };

	private DateParser() {
	}

	/**
	 * Returns null for null input, or when no pattern parses the trimmed text.
	 */
	public static Date parse(String value) {
		if (value == null)
			return null;
		String text = value.trim();
		for (String pattern : PATTERNS) {
			try {
				return DateFormatCache.getFormat(pattern, false).parse(text);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public static String getCurrentDate() {
		return DateFormatCache.getFormat(CANONICAL, false).format(new Date());
	}

	/**
	 * Returns "" when the text cannot be parsed; otherwise returns the date rewritten in CANONICAL
	 * form.
	 */
	public static String parseDate(String value) {
		Date date = parse(value);
		return date == null ? "" : DateFormatCache.getFormat(CANONICAL, false).format(date);
	}
}

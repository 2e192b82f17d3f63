// Stand-in for the push SDK's date parser (no registry serves the SDK).
package com.xtify.sdk.util;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class ISO8601 {
	/** An ISO 8601 date and time with an offset or Z, such as 2026-12-12T10:00:00Z. */
	public static Date toDate(String iso) throws ParseException {
		try {
			return Date.from(OffsetDateTime.parse(iso).toInstant());
		} catch (DateTimeParseException e) {
			throw new ParseException("Not an ISO 8601 date: " + iso, e.getErrorIndex());
		}
	}
}

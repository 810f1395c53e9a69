// Stand-in for Jira's date-time formatter.
package com.atlassian.jira.datetime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormatter {

	private final DateTimeStyle style;

	DateTimeFormatter(DateTimeStyle _style) {
		style = _style;
	}

	public DateTimeFormatter withStyle(DateTimeStyle _style) {
		return new DateTimeFormatter(_style);
	}

	public String format(Date _date) {
		// Fixed English locale here; Jira formats in its configured locale.
		return new SimpleDateFormat(style.pattern, Locale.ENGLISH).format(_date);
	}
}

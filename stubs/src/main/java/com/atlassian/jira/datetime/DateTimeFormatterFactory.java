// Stand-in for Jira's date-time formatter factory.
package com.atlassian.jira.datetime;

public class DateTimeFormatterFactory {

	public DateTimeFormatter formatter() {
		return new DateTimeFormatter(DateTimeStyle.COMPLETE);
	}
}

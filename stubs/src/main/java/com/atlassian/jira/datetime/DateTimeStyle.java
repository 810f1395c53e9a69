// Stand-in for Jira's date-time styles.
package com.atlassian.jira.datetime;

public enum DateTimeStyle {
	COMPLETE("dd/MMM/yy h:mm:ss a");

	final String pattern;

	DateTimeStyle(String _pattern) {
		pattern = _pattern;
	}
}

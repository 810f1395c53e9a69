// Stand-in for Jira's data access exception.
package com.atlassian.jira.exception;

public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

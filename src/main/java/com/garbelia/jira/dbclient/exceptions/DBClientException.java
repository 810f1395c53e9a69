/*
 * Checked exception for database client failures that can carry an SQL cause, exposed through
 * getSqlException, and an error collection that callers such as the REST metadata endpoint merge
 * into their own error response. The message constructors replace a null message with a fixed
 * placeholder, and only the Throwable-only constructor records an SQLException cause.
 */
package com.garbelia.jira.dbclient.exceptions;

import com.atlassian.jira.util.ErrorCollection;

import java.sql.SQLException;

/**
 * Exception raised by the database client, optionally carrying an SQL cause and an error collection.
 */
public class DBClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the Throwable constructor when the cause is an SQLException; stays null for
     * every other constructor, including the message-and-cause one.
     */
    private SQLException sqlException;
    private ErrorCollection errors;

    // ==========================================================================
    public DBClientException() {
        super();
    }

    // ==========================================================================
    public DBClientException(final ErrorCollection _errors) {
        this();
        errors = _errors;
    }
    
    public DBClientException(final String message, final Throwable cause) {
        // A null message becomes the placeholder, so getMessage never returns null for exceptions
        // built by these two constructors.
        super(message == null ? "???" : message, cause);
    }

    public DBClientException(final String message) {
        super(message == null ? "???" : message);
    }


    // ==========================================================================
    public DBClientException(final Throwable cause) {
        super(cause);
        if (cause instanceof SQLException) {
            this.sqlException = (SQLException) cause;
        }
    }

    // ==========================================================================
    public SQLException getSqlException() {
        return sqlException;
    }

    // ==========================================================================
    @Override
    public String getMessage() {
        return super.getMessage();
    }

	/**
	 * @return the errors
	 */
	public ErrorCollection getErrors() {
		return errors;
	}

	/**
	 * @param _errors the errors to set
	 */
	public void setErrors(final ErrorCollection _errors) {
		this.errors = _errors;
	}

}

/*
 * Records one SQL statement's execution: text, author, timing, update count, result type and
 * error. setEnded derives executionTime from the two dates, and the copy constructor produces a
 * version with human-readable start and end strings built by a date-time formatter.
 */
package com.garbelia.jira.dbclient.rest.bean;

import com.atlassian.jira.datetime.DateTimeFormatter;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Contains the results of a statement execution
 */
@XmlRootElement
public class SQLStmtBean {

    @XmlElement private int resultType;

    @XmlElement private String author;

    @XmlElement private Date started;
    @XmlElement private String humanStarted;
    @XmlElement private String humanEnded;

    @XmlElement private Date ended;

    @XmlElement private Long executionTime;

    @XmlElement private int updatedCount;

    @XmlElement private String error;

    @XmlElement private String stmt;

    public SQLStmtBean() {

    }

    /**
     * Copies every field, including executionTime as stored rather than recomputed, and formats
     * each date only when it is non-null, so _formatter may be null only if both dates are null.
     */
    public SQLStmtBean(SQLStmtBean _sqlStmtBean, DateTimeFormatter _formatter) {
    	resultType = _sqlStmtBean.getResultType();
    	stmt = _sqlStmtBean.getStmt();
    	author = _sqlStmtBean.getAuthor();
    	started = _sqlStmtBean.getStarted();
    	ended = _sqlStmtBean.getEnded();
    	executionTime = _sqlStmtBean.getExecutionTime();
    	updatedCount = _sqlStmtBean.getUpdatedCount();
    	if (started != null) {
    		humanStarted = _formatter.format(started);
    	}
    	if (ended != null) {
    		humanEnded = _formatter.format(ended);
    	}

    	error = _sqlStmtBean.getError();
    }

	public int getResultType() {
		return resultType;
	}


	public void setResultType(int resultType) {
		this.resultType = resultType;
	}


	public int getUpdatedCount() {
		return updatedCount;
	}


	public void setUpdatedCount(int updatedCount) {
		this.updatedCount = updatedCount;
	}


	public void setError(String error) {
		this.error = error;
	}


	public String getStmt() {
		return stmt;
	}


	public void setStmt(String stmt) {
		this.stmt = stmt;
	}


	public String getError() {
		return error;
	}

	public Date getStarted() {
		return started;
	}

	public void setStarted(Date started) {
		this.started = started;
	}

	public Date getEnded() {
		return ended;
	}

	/**
	 * Call setStarted first: executionTime is ended minus started in milliseconds, e.g. 1000 and
	 * 1250 give 250, and stays null if started is still null. ended must be non-null once started
	 * is set, as its getTime is read.
	 */
	public void setEnded(Date ended) {
		this.ended = ended;
		this.executionTime = started == null ? null : ended.getTime() - started.getTime();
	}

	public Long getExecutionTime() {
		return executionTime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getHumanStarted() {
		return humanStarted;
	}

	public String getHumanEnded() {
		return humanEnded;
	}

}

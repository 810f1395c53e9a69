/*
 * Pairs a statement's execution record with its result set for one XML response.
 */
package com.garbelia.jira.dbclient.rest.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SQLResultBean {

    @XmlElement private ResultSetBean resultSet;

    /**
     * Starts with an empty record so getSqlStmt is non-null until replaced, while resultSet stays
     * null until set.
     */
    @XmlElement private SQLStmtBean sqlStmt = new SQLStmtBean();

	public ResultSetBean getResultSet() {
		return resultSet;
	}

	public void setResultSet(ResultSetBean resultSet) {
		this.resultSet = resultSet;
	}

	public SQLStmtBean getSqlStmt() {
		return sqlStmt;
	}

	public void setSqlStmt(SQLStmtBean sqlStmt) {
		this.sqlStmt = sqlStmt;
	}


}

// Stand-in for Jira's connection factory: a JDBC connection to Jira's database, from the settings jira.db.url,
// jira.db.user and jira.db.password (default: the local PostgreSQL database of stubs/postgres.sh).
package com.atlassian.jira.ofbiz;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DefaultOfBizConnectionFactory {

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(System.getProperty("jira.db.url", "jdbc:postgresql://localhost:5432/jiradb"),
				System.getProperty("jira.db.user", "jira"), System.getProperty("jira.db.password", "jira"));
	}
}

/*
 * Each getConnection call creates a new DefaultOfBizConnectionFactory and returns the connection
 * it provides; its DataAccessException or SQLException passes straight to the caller.
 */
package com.garbelia.jira.ofbiz;

import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class BridgeOfBizConnectionFactory {
    public Connection getConnection() throws DataAccessException, SQLException {
        return new DefaultOfBizConnectionFactory().getConnection();
    }
}

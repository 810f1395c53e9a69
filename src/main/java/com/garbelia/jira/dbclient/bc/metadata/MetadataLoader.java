/*
 * Contract for reading a database's table list and one table's columns as JDBC ResultSets, with
 * problems reported through an ErrorCollection or as DBClientException.
 */
package com.garbelia.jira.dbclient.bc.metadata;

import com.garbelia.jira.dbclient.exceptions.DBClientException;
import com.atlassian.jira.util.ErrorCollection;

import java.sql.Connection;
import java.sql.ResultSet;

public interface MetadataLoader {
	
	public ResultSet getAllTables(Connection _connection, ErrorCollection _errors,String _catalog,String _schema) throws DBClientException;
	
	public ResultSet getTableColumns(Connection _connection, ErrorCollection _errors,String _catalog,String _schema,String _tableName) throws DBClientException;
	
	public String getTypeForTable();
	

}

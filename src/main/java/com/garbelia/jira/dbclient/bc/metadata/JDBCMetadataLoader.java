/*
 * Reads table and column metadata through the connection's standard JDBC DatabaseMetaData instead
 * of hand-written SQL, and getAllTables is getTables with no table pattern. Both lookups share one
 * error policy. An SQLException is logged and rethrown as DBClientException. Any other exception
 * is logged and added to the caller's ErrorCollection as a localized message, and the method then
 * returns null.
 */
package com.garbelia.jira.dbclient.bc.metadata;

import com.garbelia.jira.dbclient.exceptions.DBClientException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCMetadataLoader extends AbstractMetadataLoader implements MetadataLoader {

	public JDBCMetadataLoader(JiraAuthenticationContext _authContext) {
		super(_authContext);
	}
	
	
	public ResultSet getAllTables(Connection _connection,ErrorCollection _errors,String _catalog,String _schemaNamePattern) throws DBClientException{
		
		// The null table pattern is widened to "%" inside getTables, so every table in the given
		// catalog and schema is listed.
		return getTables(_connection,_errors, _catalog, _schemaNamePattern, null);
	}
	
	
	public ResultSet getTables(Connection _connection,ErrorCollection _errors,String _catalog,String _schemaNamePattern,String _tableNamePattern) throws DBClientException{
		
		ResultSet rsTables = null;
		
		try {
			
			// Getting meta data
			DatabaseMetaData md=_connection.getMetaData();

			// getTables
		    String tableNamePattern = (_tableNamePattern == null) ? "%" :_tableNamePattern;

		   
		    // A null types array asks the driver for tables of every type, not only TABLE.
		    rsTables =md.getTables(_catalog, _schemaNamePattern , tableNamePattern, null);
		    
		    
		} catch (SQLException sqle) { 
			    
			log.error("Database Exception : " + sqle.toString());
			throw new DBClientException(sqle);
			
		} catch (Exception e) {
			
			log.error("Database Exception : " + e );
			_errors.addErrorMessage(getI18nBean().getText("alkdbc.msg.error.getting.meta", e.getMessage()));
			
		}
		
		// The caller owns the returned ResultSet and must close it. A null result means the
		// failure was already reported in _errors.
		return rsTables;
	}
	
	
	public ResultSet getTableColumns(Connection _connection,ErrorCollection _errors,String _catalog,String _schemaName,String _tableName) throws DBClientException{
		
		ResultSet rsTableColumns = null;
		
		try {
			
			// Getting meta data
			DatabaseMetaData md=_connection.getMetaData();

		    rsTableColumns =md.getColumns(_catalog, _schemaName, _tableName, null);
		    
		} catch (SQLException sqle) { 
			    
			log.error("Database Exception : " + sqle.toString());
			throw new DBClientException(sqle);
			
		} catch (Exception e) {
			
			log.error("Database Exception : " + e );
			_errors.addErrorMessage(getI18nBean().getText("alkdbc.msg.error.getting.meta", e.getMessage()));
		}
		
		return rsTableColumns;
	}

}

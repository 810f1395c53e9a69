/*
 * Reads table and column metadata by running SQL text built by the injected
 * SchemaStatementsProvider instead of calling driver metadata. Each lookup creates a Statement,
 * asks the provider for the query, executes it and hands back its ResultSet. The table type label
 * also comes from the provider. Errors follow the same policy as the JDBC loader: an SQLException
 * becomes DBClientException, and any other exception becomes a localized message in the caller's
 * ErrorCollection and a null result.
 */
package com.garbelia.jira.dbclient.bc.metadata;

import com.garbelia.jira.dbclient.bc.schema.SchemaStatementsProvider;
import com.garbelia.jira.dbclient.exceptions.DBClientException;
import com.garbelia.jira.dbclient.product.ProductImpl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;

import fr.garbelia.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLMetadataLoader  extends AbstractMetadataLoader  implements MetadataLoader
{
	private static final Logger log = Logger.getLogger(ProductImpl.class);
	
	/**
	 * Must not be null. getTypeForTable dereferences it directly, and in the two lookups the
	 * resulting exception is caught and reported into the ErrorCollection.
	 */
	private SchemaStatementsProvider schemaStatementsProvider = null;
	
	public SQLMetadataLoader(JiraAuthenticationContext _authContext,SchemaStatementsProvider _schemaStatementsProvider) {
		super(_authContext);
		this.schemaStatementsProvider = _schemaStatementsProvider;
	}
	
	
	public String getTypeForTable(){
		return schemaStatementsProvider.getTypeForTable(); 
	}
	
	
	public ResultSet getAllTables(Connection _connection,ErrorCollection _errors,String _catalog,String _schema) throws DBClientException{
		
		ResultSet rsTables = null;
		log.debug("getAllTables for Catalog {0} and Schema {1}",_catalog,_schema);
		
		try {
			Statement stmt = _connection.createStatement();
			// With closeOnCompletion the Statement closes itself once the returned ResultSet is
			// closed, so the caller only has to close the ResultSet.
			stmt.closeOnCompletion();
			
			String allTableSqlStmt = schemaStatementsProvider.getAllTableSqlStmt(_schema);
			
			log.debug("getAllTables using ... {0}",allTableSqlStmt);
			
			// execute returns false when the text produced an update count instead of rows. The
			// statement is then closed here and null is returned, because no ResultSet exists that
			// could close it later.
			if (!stmt.execute(allTableSqlStmt)) { 
				stmt.getUpdateCount();
				stmt.close();
			} 
			else { 
				 rsTables = stmt.getResultSet(); 
			}
		

		} catch (SQLException sqle) { 
			    
			log.error("Database Exception : " + sqle.toString());
			throw new DBClientException(sqle);
			
		} catch (Exception e) {
			
			log.error("Database Exception : " + e );
			_errors.addErrorMessage(getI18nBean().getText("alkdbc.msg.error.getting.meta", e.getMessage()));
			
		}
		
		return rsTables;
	}
	
	
	public ResultSet getTableColumns(Connection _connection,ErrorCollection _errors,String _catalog,String _schema,String _tableName) throws DBClientException{
		
		ResultSet rsTableColumns = null;
		log.debug("getTableColumns for Catalog {0} , Schema {1} and  Table {2}",_catalog,_schema,_tableName);
		
		try {
			
			 Statement stmt = _connection.createStatement();
			 stmt.closeOnCompletion();
			
			String columnsTableSqlStmt =  schemaStatementsProvider.getColumnsTableSqlStmt(_schema, _tableName);
			
			log.debug("getTableColumns using ... {0}",columnsTableSqlStmt);
			
			if (!stmt.execute(columnsTableSqlStmt)) { 
				stmt.getUpdateCount();
				stmt.close();
			} 
			else { 
				rsTableColumns = stmt.getResultSet(); 
			}

		    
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

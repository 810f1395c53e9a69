/*
 * Supplies per-database SQL for listing tables and columns, along with its directory key and its
 * table type label.
 */
package com.garbelia.jira.dbclient.bc.schema;

public interface SchemaStatementsProvider {
	

	public String getKey();
	
	public String getAllTableSqlStmt(String _schemaName);
	
	public String getColumnsTableSqlStmt(String _schemaName,String _tableName);
	
	public String getTypeForTable();
	
}

/*
 * Builds Oracle dictionary queries over all_tables and all_tab_cols, with column aliases that
 * follow the JDBC metadata labels such as TABLE_SCHEM and COLUMN_SIZE. It registers itself under
 * the key "oracle" through the base constructor. The schema filter is optional, and a % wildcard
 * in it switches the comparison from equality to LIKE.
 */
package com.garbelia.jira.dbclient.bc.schema;

public class OracleSchemaStatementsProvider  extends AbstractSchemaStatementsProvider implements SchemaStatementsProvider {

	public static final String databaseName = "oracle";
	
	public OracleSchemaStatementsProvider(SchemaStatementsProviderDirectory _directory) {
		super(_directory);
	}

	
	@Override
	public String getKey() {
		return databaseName;
	}

	@Override
	public String getAllTableSqlStmt(String _schemaName) {
		StringBuffer sqlStmt = new StringBuffer();
		
		sqlStmt.append("SELECT  null as TABLE_CAT, owner as TABLE_SCHEM, table_name as TABLE_NAME, 'TABLE' as TABLE_TYPE");
		sqlStmt.append(" FROM all_tables");
		sqlStmt.append(" WHERE 1 = 1");
		
		if (_schemaName != null) {
			// For example, "HR%" yields " and owner like 'HR%'" while "HR" yields " and owner =
			// 'HR'". A null schema adds no owner filter, so tables of every owner visible to the
			// session are listed.
			if (_schemaName.contains("%")) 
				sqlStmt.append(" and owner like '").append(escapeLiteral(getSchemaName(_schemaName))).append("'");
			else
				sqlStmt.append(" and owner = '").append(escapeLiteral(getSchemaName(_schemaName))).append("'");
		} 
		
		// Sorts by the third selected column, TABLE_NAME.
		sqlStmt.append(" ORDER BY 3");

		
		return sqlStmt.toString();
	}

	@Override
	public String getColumnsTableSqlStmt(String _schemaName, String _tableName) {
		StringBuffer sqlStmt = new StringBuffer();
		
		sqlStmt.append("SELECT column_name as COLUMN_NAME, data_type as DATA_TYPE, data_length as COLUMN_SIZE ");
		sqlStmt.append("  FROM all_tab_cols  WHERE 1 = 1");
		
		if (_schemaName != null) {
			if (_schemaName.contains("%")) 
				sqlStmt.append(" and owner like '").append(escapeLiteral(getSchemaName(_schemaName))).append("'");
			else
				sqlStmt.append(" and owner = '").append(escapeLiteral(getSchemaName(_schemaName))).append("'");
		} 
		
		sqlStmt.append(" and table_name = '").append(escapeLiteral(_tableName)).append("'");
		
		sqlStmt.append(" ORDER BY 1");
		
		return sqlStmt.toString();
	}
	
	private String getSchemaName(String _schemaName){
		
		String schemaValue = null;
		
		if (_schemaName != null) {
			schemaValue = _schemaName;
		}
		
		return schemaValue;
	}

}

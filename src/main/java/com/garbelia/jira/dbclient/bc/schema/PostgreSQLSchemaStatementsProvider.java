/*
 * Builds PostgreSQL information_schema queries for tables and columns, aliasing the columns to the
 * JDBC metadata labels. It registers itself under the key "postgresql". Unlike the Oracle
 * provider, it always filters on schema by equality, and the schema defaults to public.
 */
package com.garbelia.jira.dbclient.bc.schema;

public class PostgreSQLSchemaStatementsProvider  extends AbstractSchemaStatementsProvider implements SchemaStatementsProvider{

	public static final String databaseName = "postgresql";
	
	public PostgreSQLSchemaStatementsProvider(SchemaStatementsProviderDirectory _directory) {
		super(_directory);
	}

	@Override
	public String getKey() {
		return databaseName;
	}

	@Override
	public String getAllTableSqlStmt(String _schemaName) {
		StringBuffer sqlStmt = new StringBuffer();
		
		sqlStmt.append("SELECT ");
		sqlStmt.append(" table_catalog as TABLE_CAT,");
		sqlStmt.append(" table_schema as TABLE_SCHEM,");
		sqlStmt.append(" table_name as TABLE_NAME,");
		sqlStmt.append(" table_type as TABLE_TYPE");
		sqlStmt.append(" FROM information_schema.tables");
		// A % in the schema name is compared literally, not as a wildcard, and a null schema
		// becomes 'public'.
		sqlStmt.append(" WHERE table_schema = '").append(escapeLiteral(getSchemaName(_schemaName))).append("'");
		
		sqlStmt.append(" ORDER BY 3");

		
		return sqlStmt.toString();
	}

	@Override
	public String getColumnsTableSqlStmt(String _schemaName, String _tableName) {
		StringBuffer sqlStmt = new StringBuffer();
		
		sqlStmt.append("SELECT ");
		sqlStmt.append(" column_name as COLUMN_NAME,");
		sqlStmt.append(" data_type as DATA_TYPE,");
		// PostgreSQL leaves character_maximum_length null for non-character types such as integer,
		// so COLUMN_SIZE can be null.
		sqlStmt.append(" character_maximum_length as COLUMN_SIZE");
		sqlStmt.append(" FROM information_schema.columns");
		sqlStmt.append(" WHERE 1 = 1");
		sqlStmt.append(" and table_schema = '").append(escapeLiteral(getSchemaName(_schemaName))).append("'");
		sqlStmt.append(" and table_name = '").append(escapeLiteral(_tableName)).append("'");
		
		sqlStmt.append(" ORDER BY 1");
		
		return sqlStmt.toString();
	}
	
	
	private String getSchemaName(String _schemaName){
		
		String schemaValue = "public";
		
		if (_schemaName != null) {
			schemaValue = _schemaName;
		}
		
		return schemaValue;
	}

	public String getTypeForTable(){
		// Matches the table_type value that information_schema.tables reports for ordinary tables,
		// as opposed to VIEW.
		return "BASE TABLE"; 
	}
}

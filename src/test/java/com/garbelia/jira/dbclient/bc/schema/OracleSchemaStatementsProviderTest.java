/*
 * Checks the text of the SQL that the Oracle provider builds to list tables from all_tables and
 * columns from all_tab_cols. A schema containing % becomes a like filter, any other schema becomes
 * an equality, and a null schema drops the owner condition. Single quotes in the arguments are
 * doubled.
 */
package com.garbelia.jira.dbclient.bc.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Oracle cannot run here: its provider's statements are checked as text, the provider registered as the plug-in does
 */
public class OracleSchemaStatementsProviderTest {

	private final SchemaStatementsProviderDirectory directory = new SchemaStatementsProviderDirectory();
	/**
	 * Building the provider with the directory is the only registration step; Java initialises
	 * fields in textual order, so the directory already exists here.
	 */
	private final OracleSchemaStatementsProvider provider = new OracleSchemaStatementsProvider(directory);

	@Test
	public void registersItselfUnderTheLowerCasedProductName() {
		assertSame(provider, directory.getSchemaStatementsProviderBy("Oracle"));
		assertEquals("TABLE", provider.getTypeForTable());
	}

	@Test
	public void allTablesOfASchemaAPatternOrAllSchemas() {
		String select = "SELECT  null as TABLE_CAT, owner as TABLE_SCHEM, table_name as TABLE_NAME, 'TABLE' as TABLE_TYPE FROM all_tables WHERE 1 = 1";
		assertEquals(select + " and owner = 'JIRA' ORDER BY 3", provider.getAllTableSqlStmt("JIRA"));
		assertEquals(select + " and owner like 'JI%' ORDER BY 3", provider.getAllTableSqlStmt("JI%"));
		assertEquals(select + " ORDER BY 3", provider.getAllTableSqlStmt(null));
	}

	@Test
	public void columnsOfATableWithQuotesDoubled() {
		String select = "SELECT column_name as COLUMN_NAME, data_type as DATA_TYPE, data_length as COLUMN_SIZE   FROM all_tab_cols  WHERE 1 = 1";
		// O'NEIL becomes 'O''NEIL', and X' OR '1'='1 stays a single literal because every quote in
		// it is doubled.
		assertEquals(select + " and owner = 'O''NEIL' and table_name = 'X'' OR ''1''=''1' ORDER BY 1",
				provider.getColumnsTableSqlStmt("O'NEIL", "X' OR '1'='1"));
		assertEquals(select + " and owner like 'J%' and table_name = 'T' ORDER BY 1", provider.getColumnsTableSqlStmt("J%", "T"));
		// A null schema drops only the owner condition; the table condition stays.
		assertEquals(select + " and table_name = 'T' ORDER BY 1", provider.getColumnsTableSqlStmt(null, "T"));
	}
}

/*
 * Keys of application properties for this SQL client; SQLResource reads the quote, row limit and
 * JDBC metadata mode options as booleans and parses the row limit count as an integer.
 */
package com.garbelia.jira.dbclient.product;

public interface Settings {

	
	public static final String QUOTE_ENABLED = "alkdbc.quoteColumnName.enabled";
	public static final String ROWLIMIT_ENABLED = "alkdbc.rowlimit.enabled";
	public static final String ROWLIMIT_COUNT = "alkdbc.rowlimit.count";
	public static final String METADATA_JDBC_MODE = "alkdbc.metadata.jdbc.mode";
	public static final String METADATA_SCHEMAS_RETAINED = "alkdbc.metadata.schemas.retained";
	public static final String METADATA_TYPES_RETAINED = "alkdbc.metadata.types.retained";
	
}

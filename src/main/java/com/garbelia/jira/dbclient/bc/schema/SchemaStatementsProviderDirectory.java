/*
 * Registry of statement providers keyed by lower-cased database name. Each provider adds itself
 * from the AbstractSchemaStatementsProvider constructor.
 */
package com.garbelia.jira.dbclient.bc.schema;

import java.util.HashMap;
import java.util.Map;

public class SchemaStatementsProviderDirectory {

	Map<String,SchemaStatementsProvider> schemaStatementsProviders = new HashMap<String,SchemaStatementsProvider>();
	
	public Map<String,SchemaStatementsProvider> getSchemaStatementsProviders(){
		
		return schemaStatementsProviders;
	}
	
	
	public SchemaStatementsProvider getSchemaStatementsProviderBy(String _key){
		
		// Lowercasing here and in add makes lookup case-insensitive, so "Oracle" finds the
		// "oracle" provider. A null key throws NullPointerException, and an unknown key returns
		// null.
		return schemaStatementsProviders.get(_key.toLowerCase());
		
	}
	
	public SchemaStatementsProvider addSchemaStatementsProviderBy(SchemaStatementsProvider _schemaStatementsProvider){

		return schemaStatementsProviders.put(_schemaStatementsProvider.getKey().toLowerCase(),_schemaStatementsProvider);
		
	}
	
}

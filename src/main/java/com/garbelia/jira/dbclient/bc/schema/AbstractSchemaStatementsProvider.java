package com.garbelia.jira.dbclient.bc.schema;

public abstract class AbstractSchemaStatementsProvider  implements SchemaStatementsProvider
{
	private SchemaStatementsProviderDirectory directory = null;
	
	/**
	 * Each provider registers itself in the directory when built, replacing any earlier provider
	 * with the same key.
	 */
	public AbstractSchemaStatementsProvider(SchemaStatementsProviderDirectory _directory){
		
		this.directory = _directory;
		this.directory.addSchemaStatementsProviderBy(this);
	}
	
	
	public String getTypeForTable(){
		return "TABLE"; 
	}
	
	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	protected static String escapeLiteral(String _value){
		if (_value == null) {
			return null;
		}
		return _value.replace("'", "''");
	}
}

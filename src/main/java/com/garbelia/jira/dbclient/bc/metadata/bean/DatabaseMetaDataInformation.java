/*
 * Holds product, driver, isolation and provider-key values in independent getter/setter pairs,
 * plus a list of schema names that setSchemas rebuilds by reading a schema result set to its end.
 */
package com.garbelia.jira.dbclient.bc.metadata.bean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the admin page shows of the database, read from its JDBC metadata
 */
public class DatabaseMetaDataInformation {

	private String databaseProductName;
	private String databaseProductVersion;
	private String driverName;
	private String driverVersion;
	private int defaultTransactionIsolation;
	/**
	 * Starts empty, and setSchemas always assigns a new list, so getSchemas never returns null.
	 */
	private List<String> schemas = new ArrayList<String>();
	private String schemaStatementsProviderKey;

	public String getDatabaseProductName() {
		return databaseProductName;
	}

	public void setDatabaseProductName(String _databaseProductName) {
		databaseProductName = _databaseProductName;
	}

	public String getDatabaseProductVersion() {
		return databaseProductVersion;
	}

	public void setDatabaseProductVersion(String _databaseProductVersion) {
		databaseProductVersion = _databaseProductVersion;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String _driverName) {
		driverName = _driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public void setDriverVersion(String _driverVersion) {
		driverVersion = _driverVersion;
	}

	public int getDefaultTransactionIsolation() {
		return defaultTransactionIsolation;
	}

	public void setDefaultTransactionIsolation(int _defaultTransactionIsolation) {
		defaultTransactionIsolation = _defaultTransactionIsolation;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show in this bean.
	 */
	public List<String> getSchemas() {
		return schemas;
	}

	/**
	 * Keeps the schema names of a DatabaseMetaData.getSchemas() result set
	 */
	public void setSchemas(ResultSet _rsSchemas) throws SQLException {
		// Each call starts a new list, so it replaces the earlier names instead of appending; an
		// empty result set leaves an empty list.
		schemas = new ArrayList<String>();
		while (_rsSchemas.next()) {
			// TABLE_SCHEM is the schema-name column that JDBC defines for getSchemas results; the
			// result set is advanced here but not closed.
			schemas.add(_rsSchemas.getString("TABLE_SCHEM"));
		}
	}

	public String getSchemaStatementsProviderKey() {
		return schemaStatementsProviderKey;
	}

	public void setSchemaStatementsProviderKey(String _schemaStatementsProviderKey) {
		schemaStatementsProviderKey = _schemaStatementsProviderKey;
	}
}

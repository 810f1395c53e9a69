/*
 * JAXB serializes it from its two fields; equals and hashCode use the same pair, so the beans can
 * serve as keys in hash sets or maps.
 */
package com.garbelia.jira.dbclient.rest.bean;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A database schema, equal to another of the same catalog and name
 */
@XmlRootElement
public class SchemaBean {

	@XmlElement private String catalog;

	@XmlElement private String schema;

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	public boolean equals(Object _other) {
		// Objects.equals treats two null catalogs as equal, so schemas without a catalog compare
		// by name alone.
		return _other instanceof SchemaBean && Objects.equals(catalog, ((SchemaBean) _other).catalog)
				&& Objects.equals(schema, ((SchemaBean) _other).schema);
	}

	@Override
	public int hashCode() {
		return Objects.hash(catalog, schema);
	}
}

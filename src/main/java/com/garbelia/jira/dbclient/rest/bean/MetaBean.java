/*
 * Collects database metadata for one response: schema sets, retained and not-retained type names,
 * plugin prefix information, table descriptions and other object names grouped by type, plus
 * quoting and row-limit flags. Callers fill it through the add methods or by changing the
 * collections the getters return, since each getter hands back the field itself. Prefix
 * information is keyed by prefix in a HashMap, whose iteration order is unspecified, so applySorts
 * rebuilds it in a chosen order once the entries are in.
 */
package com.garbelia.jira.dbclient.rest.bean;

import com.garbelia.jira.dbclient.product.ProductImpl;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MetaBean {
    private static final Logger log = Logger.getLogger(ProductImpl.class);


    @XmlElement private Set<SchemaBean> allSchemas = new HashSet<SchemaBean>();

    @XmlElement private Set<SchemaBean> nonSystemSchemas = new HashSet<SchemaBean>();

    @XmlElement private Set<String> notRetainedTypes = new HashSet<String>();

    @XmlElement private Set<String> retainedDataTypes = new HashSet<String>();

    @XmlElement private SchemaBean schema;

    @XmlElement private boolean usingJdbcDatabaseMetaData;

    @XmlElement private boolean quoteEnabled;

    @XmlElement private boolean rowLimitEnabled;

    /**
     * Boxed, so it stays null until setRowLimitCount is called.
     */
    @XmlElement private Integer rowLimitCount;

    @XmlElement private Map<String,ActiveObjectInformationsBean> activeObjectInformations = new HashMap<String,ActiveObjectInformationsBean>();

    @XmlElement private List<TableBean> tables = new ArrayList<TableBean>();

    @XmlElement private Map<String, List<String>> otherObjectsByType = new HashMap<String, List<String>>();

    /**
     * Sorts the current beans with the given comparator and copies them into a LinkedHashMap,
     * which keeps that insertion order when iterated. Entries are re-keyed by getPrefix, so a map
     * given through setActiveObjectInformations under other keys ends up keyed by prefix, and two
     * beans with the same prefix leave only the later one in sort order.
     */
    public void applySorts(Comparator<ActiveObjectInformationsBean> activeObjectInformationsComparator) {
    	LinkedHashMap<String,ActiveObjectInformationsBean> sortedActiveObjectInformations = new LinkedHashMap<String, ActiveObjectInformationsBean>();
    	List<ActiveObjectInformationsBean> sorted = this.activeObjectInformations.values().stream().sorted(activeObjectInformationsComparator).collect(Collectors.toList());
    	for (ActiveObjectInformationsBean activeObjectInformationsBean : sorted) {
    		sortedActiveObjectInformations.put(activeObjectInformationsBean.getPrefix(),activeObjectInformationsBean);
    	}
    	this.activeObjectInformations = sortedActiveObjectInformations;
    }

    /**
     * A second bean with a prefix already present replaces the first. If applySorts has already
     * run, the new entry is appended at the end of the sorted map rather than placed in order.
     */
    public void addActiveObjectInformationsBean(ActiveObjectInformationsBean _activeObjectInformationsBean) {
        log.info("AO Prefix " + _activeObjectInformationsBean.getPrefix() + " for Plugin " + _activeObjectInformationsBean.getPluginKey());
    	activeObjectInformations.put(_activeObjectInformationsBean.getPrefix(),_activeObjectInformationsBean);
    }

    public void addTable(TableBean _table) {
    	tables.add(_table);
    }

	public Map<String,ActiveObjectInformationsBean> getActiveObjectInformations() {
		return activeObjectInformations;
	}

	public void setActiveObjectInformations(
			Map<String,ActiveObjectInformationsBean> activeObjectInformations) {
		this.activeObjectInformations = activeObjectInformations;
	}

	public List<TableBean> getTables() {
		return tables;
	}

	public void setTables(List<TableBean> tables) {
		this.tables = tables;
	}

	public boolean isQuoteEnabled() {
		return quoteEnabled;
	}

	public void setQuoteEnabled(boolean quoteEnabled) {
		this.quoteEnabled = quoteEnabled;
	}

	public boolean isRowLimitEnabled() {
		return rowLimitEnabled;
	}

	public void setRowLimitEnabled(boolean rowLimitEnabled) {
		this.rowLimitEnabled = rowLimitEnabled;
	}

	public Integer getRowLimitCount() {
		return rowLimitCount;
	}

	public void setRowLimitCount(Integer rowLimitCount) {
		this.rowLimitCount = rowLimitCount;
	}

	public boolean isUsingJdbcDatabaseMetaData() {
		return usingJdbcDatabaseMetaData;
	}

	public void setUsingJdbcDatabaseMetaData(boolean usingJdbcDatabaseMetaData) {
		this.usingJdbcDatabaseMetaData = usingJdbcDatabaseMetaData;
	}

	public Set<SchemaBean> getNonSystemSchemas() {
		return nonSystemSchemas;
	}

	public SchemaBean getSchema() {
		return schema;
	}

	public Set<SchemaBean> getAllSchemas() {
		return allSchemas;
	}

	/**
	 * Returns the live set after adding, so a type added twice appears once.
	 */
	public Set<String> addNotRetainedTypes(String _type) {
		this.notRetainedTypes.add(_type);
		return this.notRetainedTypes;
	}

	public Set<String> getNotRetainedTypes() {
		return this.notRetainedTypes;
	}

	public void setNotRetainedTypes(Set<String> notRetainedTypes) {
		this.notRetainedTypes = notRetainedTypes;
	}

	public Map<String, List<String>> getOtherObjectsByType() {
		return otherObjectsByType;
	}

	public void setOtherObjectsByType(Map<String, List<String>> otherObjectsByType) {
		this.otherObjectsByType = otherObjectsByType;
	}

	/**
	 * Groups object names under their type, creating the list the first time a type is seen; names
	 * keep insertion order and duplicates are kept. For example addObject("VIEW", "a") then
	 * addObject("VIEW", "b") gives {VIEW=[a, b]}.
	 */
	public void addObject(String _type, String _objectName) {
		List<String> objectsInType = otherObjectsByType.get(_type);
		if (objectsInType == null) {
			objectsInType = new ArrayList<String>();
			otherObjectsByType.put(_type, objectsInType);
		}
		objectsInType.add(_objectName);
	}


	public Set<String> getRetainedDataTypes() {
		return retainedDataTypes;
	}

	public void setRetainedDataTypes(Set<String> retainedDataTypes) {
		this.retainedDataTypes = retainedDataTypes;
	}

	public void addRetainedDataTypes(String _dataType) {
		retainedDataTypes.add(_dataType);
	}
}

/*
 * Collects column names and rows in call order for JAXB; each row list is stored as given, and
 * nothing checks its length against the columns.
 */
package com.garbelia.jira.dbclient.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The columns and rows read by a query
 */
@XmlRootElement
public class ResultSetBean {

	@XmlElement private List<String> columns = new ArrayList<String>();

	@XmlElement private List<List<String>> rows = new ArrayList<List<String>>();

	public void addColumn(String _column) {
		columns.add(_column);
	}

	public void addRow(List<String> _row) {
		rows.add(_row);
	}
}

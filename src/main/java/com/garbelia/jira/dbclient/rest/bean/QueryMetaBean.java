package com.garbelia.jira.dbclient.rest.bean;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A search of the tables of an app: prefix and query in, matching tables out
 */
@XmlRootElement
public class QueryMetaBean {

	@XmlElement private String prefix;

	@XmlElement private String query;

	@XmlElement private Map<String, List<String>> matchingsTables;

	public String getPrefix() {
		return prefix;
	}

	public String getQuery() {
		return query;
	}

	public void setMatchingsTables(Map<String, List<String>> matchingsTables) {
		this.matchingsTables = matchingsTables;
	}
}

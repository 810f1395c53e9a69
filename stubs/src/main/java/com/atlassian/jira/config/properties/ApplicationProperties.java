// Stand-in for Jira's application properties: kept as JVM system properties.
package com.atlassian.jira.config.properties;

public class ApplicationProperties {

	public boolean getOption(String _key) {
		return Boolean.parseBoolean(System.getProperty(_key));
	}

	public String getString(String _key) {
		return System.getProperty(_key);
	}

	public void setOption(String _key, boolean _value) {
		System.setProperty(_key, String.valueOf(_value));
	}
}

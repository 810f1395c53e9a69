/*
 * Carries descriptive data about one Active Objects table prefix and the plugin that owns it, as
 * an XML-bound bean that MetaBean stores keyed by prefix. Setters return the bean itself, so
 * several values can be set in one chained expression.
 */
package com.garbelia.jira.dbclient.rest.bean;

import javax.xml.bind.annotation.XmlElement;

public class ActiveObjectInformationsBean {

	@XmlElement
	private int type;
	@XmlElement
	private String prefix;
	@XmlElement
	private String pluginKey;
	@XmlElement
    public String pluginName;
	@XmlElement
	private String pluginVersion;
	@XmlElement
	private String pluginVendorName;
	
	/**
	 * No-argument constructor, which the XML binding needs to create instances when reading data
	 * back.
	 */
	public ActiveObjectInformationsBean() {
		
	}
	
	/**
	 * Leaves pluginName null and type at 0; set them afterwards with the chained setters, e.g. new
	 * ActiveObjectInformationsBean(p, k, v, n).setPluginName(x).setType(1).
	 */
	public ActiveObjectInformationsBean(String _prefix, String _pluginKey, String _pluginVersion, String _pluginVendorName) {
		prefix = _prefix;
		pluginKey = _pluginKey;
		pluginVersion = _pluginVersion;
		pluginVendorName = _pluginVendorName;
	
	}
	
	public String getPrefix() {
		return prefix;
	}
	public ActiveObjectInformationsBean setPrefix(String prefix) {
		this.prefix = prefix; return this;
	}
	public String getPluginKey() {
		return pluginKey;
	}
	public ActiveObjectInformationsBean setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey; return this;
	}
	public String getPluginVersion() {
		return pluginVersion;
	}
	public ActiveObjectInformationsBean setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion; return this;
	}
	public String getPluginVendorName() {
		return pluginVendorName;
	}
	public ActiveObjectInformationsBean setPluginVendorName(String pluginVendorName) {
		this.pluginVendorName = pluginVendorName; return this;
	}
	public String getPluginName() {
		return pluginName;
	}
	public ActiveObjectInformationsBean setPluginName(String pluginName) {
		this.pluginName = pluginName; return this;
	}
	public int getType() {
		return type;
	}
	public ActiveObjectInformationsBean setType(int type) {
		this.type = type; return this;
	}
	
	
}

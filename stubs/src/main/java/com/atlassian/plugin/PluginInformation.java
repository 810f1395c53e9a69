// Stand-in for the plugin-info of an Atlassian plug-in.
package com.atlassian.plugin;

public class PluginInformation {

	private final String version;
	private final String vendorName;

	public PluginInformation(String _version, String _vendorName) {
		version = _version;
		vendorName = _vendorName;
	}

	public String getVersion() {
		return version;
	}

	public String getVendorName() {
		return vendorName;
	}
}

// Stand-in for an installed Atlassian plug-in: its key, name, information and modules.
package com.atlassian.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Atlassian's Plugin is an interface; this stub is a class holding the values passed in.
 */
public class Plugin {

	private final String key;
	private final String name;
	private final PluginInformation pluginInformation;
	private final List<ModuleDescriptor<?>> moduleDescriptors = new ArrayList<ModuleDescriptor<?>>();

	public Plugin(String _key, String _name, PluginInformation _pluginInformation) {
		key = _key;
		name = _name;
		pluginInformation = _pluginInformation;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public PluginInformation getPluginInformation() {
		return pluginInformation;
	}

	public Collection<ModuleDescriptor<?>> getModuleDescriptors() {
		return moduleDescriptors;
	}
}

// Stand-in for Active Objects' module descriptor: the <ao> module of a plug-in, with its configuration.
package com.atlassian.activeobjects.plugin;

import com.atlassian.activeobjects.config.ActiveObjectsConfiguration;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;

public class ActiveObjectModuleDescriptor extends ModuleDescriptor<Object> {

	public ActiveObjectModuleDescriptor(Plugin _plugin) {
		super(_plugin);
	}

	public ActiveObjectsConfiguration getConfiguration() {
		return new ActiveObjectsConfiguration(getPlugin().getKey());
	}
}

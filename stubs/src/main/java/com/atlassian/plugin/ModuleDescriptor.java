// Stand-in for a module of an Atlassian plug-in.
package com.atlassian.plugin;

public class ModuleDescriptor<T> {

	private final Plugin plugin;

	public ModuleDescriptor(Plugin _plugin) {
		plugin = _plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}
}

// Stand-in for the plug-in system's accessor: the installed plug-ins.
package com.atlassian.plugin;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginAccessor {

	private final Collection<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();

	public Collection<Plugin> getPlugins() {
		return plugins;
	}
}

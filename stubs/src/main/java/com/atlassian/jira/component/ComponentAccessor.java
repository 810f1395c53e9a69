// Stand-in for Jira's component accessor: the host's services and the plug-ins' public components.
package com.atlassian.jira.component;

import com.atlassian.plugin.PluginAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentAccessor {

	private static final List<Object> components = new CopyOnWriteArrayList<Object>();

	public static void register(Object _component) {
		components.add(_component);
	}

	/**
	 * Jira asks its OSGi container; this stub returns the first registered instance, or null.
	 */
	public static <T> T getOSGiComponentInstanceOfType(Class<T> _type) {
		for (Object component : components) {
			if (_type.isInstance(component)) {
				return _type.cast(component);
			}
		}
		return null;
	}

	public static PluginAccessor getPluginAccessor() {
		return getOSGiComponentInstanceOfType(PluginAccessor.class);
	}
}

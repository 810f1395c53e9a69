// Stand-in for UPM's licence event registry of a plug-in: delivers an event to its listeners' @EventListener
// methods that take it.
package com.atlassian.upm.api.license;

import com.atlassian.event.api.EventListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginLicenseEventRegistry {

	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	public void register(Object _listener) {
		listeners.add(_listener);
	}

	void publish(Object _event) throws ReflectiveOperationException {
		for (Object listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(_event)) {
					method.invoke(listener, _event);
				}
			}
		}
	}
}

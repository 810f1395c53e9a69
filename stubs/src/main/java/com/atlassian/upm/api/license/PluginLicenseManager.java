// Stand-in for UPM's licence store of a plug-in, an app store: it holds no licence, and only a test's own call to
// setLicense sets, changes or removes one, which delivers the matching event.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {

	private final String pluginKey;
	private final PluginLicenseEventRegistry eventRegistry;
	private volatile PluginLicense license;

	public PluginLicenseManager(String _pluginKey, PluginLicenseEventRegistry _eventRegistry) {
		pluginKey = _pluginKey;
		eventRegistry = _eventRegistry;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public Option<PluginLicense> getLicense() {
		return license == null ? Option.none(PluginLicense.class) : Option.some(license);
	}

	public void setLicense(PluginLicense _license) throws ReflectiveOperationException {
		license = _license;
		eventRegistry.publish(_license == null ? new PluginLicenseRemovedEvent() : new PluginLicenseChangeEvent(_license));
	}
}

// Stand-in for UPM's event of a plug-in licence that was set or changed.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;

public class PluginLicenseChangeEvent {

	private final PluginLicense license;

	public PluginLicenseChangeEvent(PluginLicense _license) {
		license = _license;
	}

	public PluginLicense getLicense() {
		return license;
	}
}

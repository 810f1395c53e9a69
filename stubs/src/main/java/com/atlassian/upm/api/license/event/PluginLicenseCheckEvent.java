// Stand-in for UPM's periodic licence check event.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseCheckEvent {

	private final Option<PluginLicense> license;

	public PluginLicenseCheckEvent(Option<PluginLicense> _license) {
		license = _license;
	}

	public Option<PluginLicense> getLicense() {
		return license;
	}
}

// Stand-in for a UPM licence of a plug-in: valid unless it has an error. Only a test's own call makes one.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public class PluginLicense {

	private final LicenseError error;
	private final boolean evaluation;
	private final String description;

	public PluginLicense(LicenseError _error, boolean _evaluation, String _description) {
		error = _error;
		evaluation = _evaluation;
		description = _description;
	}

	public boolean isValid() {
		return error == null;
	}

	public Option<LicenseError> getError() {
		return error == null ? Option.none(LicenseError.class) : Option.some(error);
	}

	public boolean isEvaluation() {
		return evaluation;
	}

	public String getDescription() {
		return description;
	}
}

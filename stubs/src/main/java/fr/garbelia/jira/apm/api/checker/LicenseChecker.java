// Stand-in for the maker's licence library: the licence checker of a plug-in.
package fr.garbelia.jira.apm.api.checker;

import com.atlassian.upm.api.license.entity.PluginLicense;

public interface LicenseChecker {

	boolean validateLicense();

	boolean validateLicense(boolean _verbose);

	boolean isLicenseSetup();

	String getPluginKey();

	PluginLicense getPluginLicense();

	boolean isValidEvaluationLicense();

	String getLicenseDetails();
}

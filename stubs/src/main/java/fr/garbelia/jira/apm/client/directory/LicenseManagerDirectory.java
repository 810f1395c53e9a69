// Stand-in for the maker's licence library: the directory of the licence checkers registered with it.
package fr.garbelia.jira.apm.client.directory;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LicenseManagerDirectory {

	private final Map<String, LicenseChecker> licenseCheckers = new ConcurrentHashMap<String, LicenseChecker>();

	public void register(LicenseChecker _licenseChecker) {
		licenseCheckers.put(_licenseChecker.getPluginKey(), _licenseChecker);
	}

	public LicenseChecker getLicenseChecker(String _pluginKey) {
		return licenseCheckers.get(_pluginKey);
	}
}

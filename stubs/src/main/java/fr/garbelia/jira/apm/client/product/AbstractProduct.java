// Stand-in for the maker's licence library: a product of the plug-in whose bundle loaded its class, valid only
// when the licence checker registered for that plug-in validates.
package fr.garbelia.jira.apm.client.product;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import org.osgi.framework.BundleReference;

public abstract class AbstractProduct implements Product {

	protected final EventPublisher eventPublisher;

	public AbstractProduct(EventPublisher _eventPublisher) {
		eventPublisher = _eventPublisher;
	}

	protected Class<?> getProductClass() {
		return getClass();
	}

	public boolean isLicenseValid() {
		return isLicenseValid(false);
	}

	public boolean isLicenseValid(boolean _verbose) {
		String pluginKey = ((BundleReference) getProductClass().getClassLoader()).getBundle().getSymbolicName();
		LicenseChecker licenseChecker = ComponentAccessor.getOSGiComponentInstanceOfType(LicenseManagerDirectory.class)
				.getLicenseChecker(pluginKey);
		return licenseChecker != null && licenseChecker.validateLicense(_verbose);
	}
}

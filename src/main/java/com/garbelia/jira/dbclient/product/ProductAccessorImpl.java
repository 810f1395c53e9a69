/*
 * Exposes this plugin's product to the licensing framework and decides licence validity by first
 * asking the local licence checker, then falling back to the product supplied by the base
 * accessor.
 */
package com.garbelia.jira.dbclient.product;

import com.atlassian.event.api.EventPublisher;

import fr.garbelia.jira.apm.api.accessor.AbstractProductAccessor;
import fr.garbelia.jira.apm.api.accessor.LicensedProductAccessor;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.product.DefaultProduct;

/**
 * The Class ProductAccessorImpl.
 */
public class ProductAccessorImpl extends AbstractProductAccessor implements ProductAccessor, LicensedProductAccessor {

	private LicenseCheckerImpl licenseChecker;
	private final com.garbelia.jira.plugin.settings.ProductAccessor garbeliaSettingsManagementProduct;

	
	// ==========================================================================
	public ProductAccessorImpl(final EventPublisher _eventPublisher, 
			final com.garbelia.jira.plugin.settings.ProductAccessor _garbeliaSettingsManagementProduct) {
		super(_eventPublisher);
		garbeliaSettingsManagementProduct = _garbeliaSettingsManagementProduct;
	}
	
	// ==========================================================================
	public boolean isLicenseValid() {
		return isLicenseValid(false);
	}

	// ==========================================================================
	public boolean isLicenseValid(final boolean _verbose) {
		
		// The checker is always asked quietly; _verbose is passed only to the fallback. Example:
		// the checker reports invalid and the product reports valid, so the result is true.
		boolean isValid = licenseChecker.validateLicense(false);
		
		if (!isValid) {
			isValid = getProduct().isLicenseValid(_verbose);
		}
		
		return isValid;
	}

	// ==========================================================================
	protected Product getDefaultProduct() {
		// Builds the fallback product from the inherited event publisher and this accessor's
		// class.
		return new DefaultProduct(eventPublisher, getClass());
	}
	
	

}

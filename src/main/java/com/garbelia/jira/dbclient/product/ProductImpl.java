/*
 * Product implementation holding a licence checker, plus a static accessor that lazily looks up
 * the ProductAccessor OSGi component and caches the product it returns for reuse by the rest of
 * the plugin.
 */
package com.garbelia.jira.dbclient.product;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.product.AbstractProduct;

import org.apache.log4j.Logger;

/**
 * The Class ProductImpl.
 */
public class ProductImpl extends AbstractProduct {



	/** The log. */
	private Logger log = Logger.getLogger(ProductImpl.class);
	
	/** The instance. */
	private static Product instance;
	private final LicenseCheckerImpl licenseChecker;

	// ==========================================================================
	public ProductImpl(final EventPublisher _eventPublisher, final LicenseCheckerImpl _licenseChecker) {
		super(_eventPublisher);
		licenseChecker = _licenseChecker;
	}

	// ==========================================================================
	public static Product getInstance() {

		// Only the first call does the OSGi lookup; the cached value is whatever product the
		// accessor returns, which need not be an instance of this class, and later calls return it
		// without another lookup.
		if (instance == null) {
			final ProductAccessor productAccessor = ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);

			instance = productAccessor.getProduct();
		}
		return instance;
	}

}

/*
 * Jira-side product that keeps one shared static instance, set by the constructor or fetched
 * lazily from a ProductAccessor OSGi component, and leaves license checks to AbstractProduct.
 */
package com.garbelia.jira.dbclient.product;

import com.garbelia.license.directory.LicenseManagerDirectory;
import com.garbelia.products.AbstractProduct;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

import org.apache.log4j.Logger;

public class Product extends AbstractProduct
{
  private org.apache.log4j.Logger log = Logger.getLogger(AbstractProduct.class);

  private static Product instance;
  private LicenseManagerDirectory licenseManagerDirectory;

  public Product(EventPublisher _eventPublisher, LicenseManagerDirectory _licenseManagerDirectory)
  {
    super(_eventPublisher, _licenseManagerDirectory);
    // The most recently constructed product becomes the shared instance that getInstance returns.
    instance = this;
  }

  public static Product getInstance()
  {
    // Not yet constructed here: look the product up through the OSGi accessor component
    if (instance == null) {
      ProductAccessor productAccessor = (ProductAccessor)ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);
      instance = productAccessor.getProduct();
    }
    return instance;
  }

  @Override
  public boolean isLicenseValid(boolean _verbose)
  {
    // Starts false, so the test below always passes and the result is exactly the base class check
    // with the same verbose flag.
    boolean isValid = false;

    if (!isValid) {
      isValid = super.isLicenseValid(_verbose);
    }

    return isValid;
  }
}

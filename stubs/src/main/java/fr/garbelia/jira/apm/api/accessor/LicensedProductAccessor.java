// Stand-in for the maker's licence library: what hands a plug-in's product to others.
package fr.garbelia.jira.apm.api.accessor;

import fr.garbelia.jira.apm.api.product.Product;

public interface LicensedProductAccessor {

	Product getProduct();
}

package com.garbelia.jira.dbclient.product;

import fr.garbelia.jira.apm.api.accessor.LicensedProductAccessor;

/**
 * The Interface ProductAccessor.
 */
public interface ProductAccessor extends LicensedProductAccessor {

	
	
}

// Stand-in for the maker's licence library: a licensed product.
package fr.garbelia.jira.apm.api.product;

public interface Product {

	boolean isLicenseValid();

	boolean isLicenseValid(boolean _verbose);
}

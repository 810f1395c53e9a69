// Stand-in for the maker's licence library: hands on the product that the accessor makes first time it is asked.
package fr.garbelia.jira.apm.api.accessor;

import com.atlassian.event.api.EventPublisher;

import fr.garbelia.jira.apm.api.product.Product;

public abstract class AbstractProductAccessor implements LicensedProductAccessor {

	protected final EventPublisher eventPublisher;
	private Product product;

	public AbstractProductAccessor(EventPublisher _eventPublisher) {
		eventPublisher = _eventPublisher;
	}

	public synchronized Product getProduct() {
		if (product == null) {
			product = getDefaultProduct();
		}
		return product;
	}

	protected abstract Product getDefaultProduct();
}

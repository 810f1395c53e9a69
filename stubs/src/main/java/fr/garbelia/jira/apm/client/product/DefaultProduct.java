// Stand-in for the maker's licence library: the product of the plug-in that loaded a given class.
package fr.garbelia.jira.apm.client.product;

import com.atlassian.event.api.EventPublisher;

public class DefaultProduct extends AbstractProduct {

	private final Class<?> productClass;

	public DefaultProduct(EventPublisher _eventPublisher, Class<?> _productClass) {
		super(_eventPublisher);
		productClass = _productClass;
	}

	@Override
	protected Class<?> getProductClass() {
		return productClass;
	}
}

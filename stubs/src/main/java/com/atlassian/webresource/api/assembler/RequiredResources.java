// Stand-in for the web-resources a page requires.
package com.atlassian.webresource.api.assembler;

import java.util.LinkedHashSet;
import java.util.Set;

public class RequiredResources {

	private final Set<String> webResources = new LinkedHashSet<String>();

	/**
	 * Only records the key, in call order with repeats dropped, whereas Atlassian's assembler has
	 * the resource served with the page.
	 */
	public RequiredResources requireWebResource(String _moduleCompleteKey) {
		webResources.add(_moduleCompleteKey);
		return this;
	}

	public Set<String> getWebResources() {
		return webResources;
	}
}

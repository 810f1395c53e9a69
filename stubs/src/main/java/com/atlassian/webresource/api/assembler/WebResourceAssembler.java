// Stand-in for the web-resource assembler of a page.
package com.atlassian.webresource.api.assembler;

public class WebResourceAssembler {

	private final RequiredResources resources = new RequiredResources();

	public RequiredResources resources() {
		return resources;
	}
}

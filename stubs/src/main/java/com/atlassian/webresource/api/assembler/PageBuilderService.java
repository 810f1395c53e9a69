// Stand-in for the web-resource page builder of a page.
package com.atlassian.webresource.api.assembler;

public class PageBuilderService {

	private final WebResourceAssembler assembler = new WebResourceAssembler();

	public WebResourceAssembler assembler() {
		return assembler;
	}
}

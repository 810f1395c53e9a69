/*
 * Base for the metadata loaders. It holds the JIRA authentication context so subclasses can build
 * error messages in the current user's language, and it supplies a default table type label.
 */
package com.garbelia.jira.dbclient.bc.metadata;

import com.garbelia.jira.dbclient.product.ProductImpl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.logger.Logger;

public abstract class AbstractMetadataLoader implements MetadataLoader {

	protected static final Logger log = Logger.getLogger(ProductImpl.class);
	
	protected final JiraAuthenticationContext authContext;
	

	public AbstractMetadataLoader(JiraAuthenticationContext _authContext) {
		this.authContext = _authContext;
	}
	
	
	public I18nHelper getI18nBean() {
		return authContext.getI18nHelper();
	}
	
	
	/**
	 * Default label for ordinary tables; SQLMetadataLoader replaces it with its provider's value.
	 */
	public String getTypeForTable(){
		return "TABLE"; 
	}

}

/*
 * Serves the database client admin page: each GET entry point first adds the plugin's dbclient web
 * resources to the page, then runs the inherited action logic. License validity and the plugin key
 * are read once, when the action is built. Database metadata is read on the first getter call,
 * copied into a bean and kept for the rest of the action instance.
 */
package com.garbelia.jira.dbclient.action;

import com.garbelia.jira.dbclient.bc.MetadataAccessor;
import com.garbelia.jira.dbclient.bc.metadata.bean.DatabaseMetaDataInformation;
import com.garbelia.jira.dbclient.product.ProductImpl;
import com.garbelia.jira.util.PluginHelper;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import java.sql.DatabaseMetaData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebSudoRequired
public class DbClientAction extends JiraWebActionSupport {
	private final static Logger log = LoggerFactory.getLogger(DbClientAction.class);
	private final PageBuilderService pageBuilderService;
	
	private final MetadataAccessor metadataAccessor;
	private boolean licenseValid;
	private boolean showMetadata = false;
	/**
	 * Kept as Object and turned into text by string concatenation when the resource key is built.
	 */
	private Object pluginKey;

	/**
	 * The license result reflects the state at construction, not at later points in the request.
	 */
	public DbClientAction(PageBuilderService _pageBuilderService, MetadataAccessor _metadataAccessor) {
		pageBuilderService = _pageBuilderService;
		metadataAccessor = _metadataAccessor;
		pluginKey = PluginHelper.getInstance().getPluginKeyFromBundle(this);
		licenseValid = ProductImpl.getInstance().isLicenseValid();
	}

	/**
	 * The full key has the form "pluginKey:dbclient-resources", plugin key then module key.
	 */
	protected void addResourceForProject() {
		RequiredResources resources = pageBuilderService.assembler().resources();
		resources.requireWebResource(pluginKey + ":dbclient-resources");
	}

    /**
     * All three entry points add the resources before delegating, so the page gets them whichever
     * path the framework takes.
     */
    @Override
    @SupportedMethods({RequestMethod.GET})
    public String execute() throws Exception
    {
        addResourceForProject();
        return super.execute();
    }

	@Override
	@SupportedMethods({ RequestMethod.GET })
	public String doDefault() throws Exception {
		addResourceForProject();
		return super.doDefault();
	}

	@Override
	@SupportedMethods({ RequestMethod.GET })
	protected String doExecute() throws Exception {
		addResourceForProject();
		return super.doExecute();
	}

	public boolean isLicenseValid() {
		return licenseValid;
	}

	/**
	 * Null means not yet read, or the last read failed before the bean was created.
	 */
	private DatabaseMetaDataInformation databaseMetaDataInformation = null;

	/**
	 * If getting the metadata throws, this returns null and the next call tries again; if a later
	 * step throws, the partly filled bean stays cached and is returned.
	 */
	public DatabaseMetaDataInformation getDatabaseMetaDataInformation() {
		if (databaseMetaDataInformation == null) {
			try {
				DatabaseMetaData databaseMetaData = metadataAccessor.getDatabaseMetaData();
				databaseMetaDataInformation = new DatabaseMetaDataInformation();
				databaseMetaDataInformation.setDatabaseProductName(databaseMetaData.getDatabaseProductName());
				databaseMetaDataInformation.setDatabaseProductVersion(databaseMetaData.getDatabaseProductVersion());
				databaseMetaDataInformation.setDriverName(databaseMetaData.getDriverName());
				databaseMetaDataInformation.setDriverVersion(databaseMetaData.getDriverVersion());
				databaseMetaDataInformation.setDefaultTransactionIsolation(databaseMetaData.getDefaultTransactionIsolation());
				databaseMetaDataInformation.setSchemas(databaseMetaData.getSchemas());
				databaseMetaDataInformation.setSchemaStatementsProviderKey(metadataAccessor.getApplicableSchemaStatementsProvider().getKey());
				// Closes the connection the metadata came from once every value has been read.
				databaseMetaData.getConnection().close();
			} catch (Exception e) {
				// metadata not accessible
			}
		}
		return databaseMetaDataInformation;
	}

	/**
	 * Defaults to false until the setter switches the metadata section on.
	 */
	public boolean isShowMetadata() {
		return showMetadata;
	}

	public void setShowMetadata(boolean showMetadata) {
		this.showMetadata = showMetadata;
	}

}

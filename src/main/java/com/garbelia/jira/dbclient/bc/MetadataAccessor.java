package com.garbelia.jira.dbclient.bc;

import com.garbelia.jira.dbclient.bc.metadata.JDBCMetadataLoader;
import com.garbelia.jira.dbclient.bc.metadata.MetadataLoader;
import com.garbelia.jira.dbclient.bc.metadata.SQLMetadataLoader;
import com.garbelia.jira.dbclient.bc.schema.SchemaStatementsProvider;
import com.garbelia.jira.dbclient.bc.schema.SchemaStatementsProviderDirectory;
import com.garbelia.jira.dbclient.exceptions.DBClientException;
import com.garbelia.jira.dbclient.product.ProductImpl;
import com.garbelia.jira.dbclient.product.Settings;
import com.garbelia.jira.dbclient.rest.bean.ActiveObjectInformationsBean;
import com.garbelia.jira.dbclient.rest.bean.MetaBean;
import com.garbelia.jira.dbclient.rest.bean.SchemaBean;
import com.garbelia.jira.dbclient.rest.bean.TableBean;
import com.garbelia.jira.ofbiz.BridgeOfBizConnectionFactory;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.logger.Logger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Business component of metadata accessor bean
 *
 */
public class MetadataAccessor {
    private static final Logger log = Logger.getLogger(ProductImpl.class);
    private final JiraAuthenticationContext authContext;
    private final ActiveObjectInformationsHelper activeObjectInformationsHelper;
    private final SchemaStatementsProviderDirectory schemaStatementsProviderDirectory;
    private MetadataLoader metadataLoader = null;

    private final ApplicationProperties applicationProperties;
    private final BridgeOfBizConnectionFactory bridgeOfBizConnectionFactory;

    private List<Pattern> systemTablePatterns = null;

    private MetaBean meta;

    /**
     * Instantiates a new metadata accessor bean
     *
     * @param _authContext                        the authentication context
     * @param _activeObjectInformationsHelper the active object informations helper
     * @param _applicationProperties              the application properties
     * @param _schemaStatementsProviderDirectory  the schema statements provider directory
     * @param _bridgeOfBizConnectionFactory       the bridge of biz connection factory
     */
    public MetadataAccessor(final JiraAuthenticationContext _authContext,
                            final ActiveObjectInformationsHelper _activeObjectInformationsHelper, final ApplicationProperties _applicationProperties,
                            final SchemaStatementsProviderDirectory _schemaStatementsProviderDirectory,
                            final BridgeOfBizConnectionFactory _bridgeOfBizConnectionFactory){
        this.authContext = _authContext;

        this.applicationProperties = _applicationProperties;
        this.activeObjectInformationsHelper = _activeObjectInformationsHelper;
        this.schemaStatementsProviderDirectory = _schemaStatementsProviderDirectory;

        this.bridgeOfBizConnectionFactory = _bridgeOfBizConnectionFactory;
    }

    /**
     * Get i18n bean to print translated messages
     *
     * @return the i 18n bean
     */
    public I18nHelper getI18nBean() {
        return authContext.getI18nHelper();
    }

    /**
     * Force refresh of data
     */
    public void refresh() {
        // Both caches are cleared together so the next load builds a new loader matching the
        // current strategy.
        meta = null;
        metadataLoader = null;
        activeObjectInformationsHelper.refresh();
    }

    /**
     * Retrun the MetaBean. Tries to reload data if strategy changes
     *
     * @return the MetaBean
     * @throws DBClientException the dB client exception
     */
    public MetaBean getMetadata()
            throws DBClientException{

        // load if meta not yet loaded
        if(meta == null
                // or strategy changed
                || meta.isUsingJdbcDatabaseMetaData() != isJdbcMetadataModeEnabled()) {

            // clear eventual meta or metadata loader or activeobject informations
            refresh();

            // redo meta
            loadMetadata();
        }

        // return meta information
        return meta;
    }

    /**
     * @return whether the JDBC metadata mode is enabled in the application properties
     */
    public boolean isJdbcMetadataModeEnabled(){
        return applicationProperties.getOption(Settings.METADATA_JDBC_MODE);
    }

    /**
     * Get the schemas to load, a single null entry meaning all schemas
     *
     * @return the retained schemas
     */
    public List<String> getRetainedSchemas(){
        List<String> retainedSchemas = new ArrayList<>();

        String retainedSchemasParam = applicationProperties.getString(Settings.METADATA_SCHEMAS_RETAINED);
        // Values are split on commas without trimming. "A,B" gives [A, B], while "A, B" gives [A,
        // " B"].
        if(retainedSchemasParam != null && !retainedSchemasParam.isEmpty())
            retainedSchemas.addAll(Arrays.asList(retainedSchemasParam.split(",")));

        // when no retained schemas are configured, use null to load all schemas
        if(retainedSchemas.isEmpty())
            retainedSchemas.add(null);

        return retainedSchemas;
    }

    /**
     * Get the object types to load
     *
     * @param _typeTable the type used for tables, always retained
     * @return the retained types
     */
    public List<String> getMetadataRetainedTypes(String _typeTable){
        List<String> metadataRetainedTypes = new ArrayList<>();

        String metadataRetainedTypesParam = applicationProperties.getString(Settings.METADATA_TYPES_RETAINED);
        // The table type is appended even when it is already listed, for example "VIEW,TABLE"
        // gives [VIEW, TABLE, TABLE]. Only contains() is used on the list, so the repeat does no
        // harm.
        if(metadataRetainedTypesParam != null && !metadataRetainedTypesParam.isEmpty())
            metadataRetainedTypes.addAll(Arrays.asList(metadataRetainedTypesParam.split(",")));

        // always include table ...
        metadataRetainedTypes.add(_typeTable);
        return metadataRetainedTypes;
    }

    /**
     * @param _enabled the _enabled to set
     */
    public void setJdbcMetadataModeEnabled(boolean _enabled){
        // Changing this makes the stored strategy differ from the cached meta, so the next
        // getMetadata call reloads everything.
        applicationProperties.setOption(Settings.METADATA_JDBC_MODE, _enabled);
    }

    /**
     * Retrieve the DatabaseMetaData object
     *
     * @return the DatabaseMetaData (jdbc meta) object
     * @throws DBClientException the dB client exception
     */
    public DatabaseMetaData getDatabaseMetaData()
            throws DBClientException{
        // The connection behind the returned metadata stays open. The caller must close it through
        // DatabaseMetaData.getConnection().
        DatabaseMetaData databaseMetaData = null;

        try {
            Connection connection = bridgeOfBizConnectionFactory.getConnection();
            databaseMetaData = connection.getMetaData();
        }
        catch(SQLException sqle){
            log.error("Database Exception : " + sqle.toString());
            throw new DBClientException(sqle);
        }

        return databaseMetaData;
    }

    /**
     * Get the Schema statements provider matching database product name
     *
     * @return the schema statement provider
     * @throws DBClientException the dB client exception
     */
    public SchemaStatementsProvider getApplicableSchemaStatementsProvider()
            throws DBClientException{
        SchemaStatementsProvider schemaStatementsProvider = null;

        try {
            DatabaseMetaData md = getDatabaseMetaData();
            String databaseProductName = md.getDatabaseProductName();
            // The connection opened by getDatabaseMetaData is closed here through the metadata
            // object, once the product name has been read, because getDatabaseMetaData leaves
            // closing it to its caller.
            md.getConnection().close();

            // look up by lower-cased product name
            schemaStatementsProvider =
                    schemaStatementsProviderDirectory.getSchemaStatementsProviderBy(databaseProductName.toLowerCase());

            // nothing found ? then look up again
            if(schemaStatementsProvider == null)
                schemaStatementsProvider =
                        schemaStatementsProviderDirectory.getSchemaStatementsProviderBy(databaseProductName.toLowerCase());
        }
        catch(SQLException sqle){
            log.error("Database Exception : " + sqle.toString());
            throw new DBClientException(sqle);
        }
        return schemaStatementsProvider;
    }

    /**
     * Get the Metadata loader according to current database type and active objects knowledge
     *
     * @return the MetadataLoader object
     * @throws DBClientException the dB client exception
     */
    public MetadataLoader getMetadataLoader()
            throws DBClientException{

        // The loader is built once and kept until refresh() clears it, so a change of the JDBC
        // option takes effect only through getMetadata's strategy check.
        if(metadataLoader == null) {
            SchemaStatementsProvider schemaStatementsProvider = getApplicableSchemaStatementsProvider();

            // use of JDBCMetadataLoader if forced
            if(isJdbcMetadataModeEnabled() || schemaStatementsProvider == null)
                metadataLoader = new JDBCMetadataLoader(authContext);
            else
                metadataLoader = new SQLMetadataLoader(authContext, schemaStatementsProvider);
        }

        log.debug("Using MetadataLoader " + metadataLoader.getClass().getName());
        return metadataLoader;
    }

    /**
     * Retreive available schemas in current database
     *
     * @param _metaBean     the current MetaBean
     * @param _metaData     the DatabaseMetaData object of current connection
     * @throws DBClientException    any dbclient exception
     */
    public void appendSchemas(MetaBean _metaBean, DatabaseMetaData _metaData)
            throws DBClientException {
        try {

            // retrieve all schemas
            ResultSet rsSchemas = _metaData.getSchemas();

            // loop to add all found schemas ...
            while(rsSchemas.next()) {
                // TABLE_CATALOG and TABLE_SCHEM are the column labels of JDBC getSchemas.
                addSchemaBean(_metaBean.getAllSchemas(),
                        rsSchemas.getString("TABLE_CATALOG"),
                        rsSchemas.getString("TABLE_SCHEM"));
            }
        }
        catch(SQLException sqle){
            log.error("Database Exception : " + sqle.toString());
            throw new DBClientException(sqle);
        }
    }

    /**
     * This is called once per retained table, so the same catalog and schema pair is offered to
     * the set many times.
     */
    private void addSchemaBean(Set<SchemaBean> _schemas, String _catalog, String _schema){
        SchemaBean schema = new SchemaBean();
        schema.setCatalog(_catalog);
        schema.setSchema(_schema);
        _schemas.add(schema);
    }

    /**
     * Load in database metadata
     *
     * @throws DBClientException the dB client exception
     *
     */
    private void loadMetadata()
            throws DBClientException{
        ErrorCollection collection = new SimpleErrorCollection();

        this.meta = new MetaBean();

        // Save metadata loading strategy
        meta.setUsingJdbcDatabaseMetaData(isJdbcMetadataModeEnabled());

        // global add of all active objects informations
        meta.addActiveObjectInformationsBean(activeObjectInformationsHelper.coreTables);
        // Core and AO table information is added before any table is read, whether or not those
        // tables are later found.
        meta.addActiveObjectInformationsBean(activeObjectInformationsHelper.aoTables);

        Connection connection = null;
        try {

            // One connection serves every loader call for this load and is closed in the finally
            // block.
            connection = bridgeOfBizConnectionFactory.getConnection();
            DatabaseMetaData metaData = connection.getMetaData();

            // append all schemas from _metaData (databaseMetaData)
            appendSchemas(meta, metaData);

            // get the string value for tables ...
            String typeForTable = getMetadataLoader().getTypeForTable();

            // The retained types and schemas are computed once, outside the per-schema loop.
            List<String> metadataRetainedTypes = getMetadataRetainedTypes(typeForTable);
            List<String> retainedSchemas = getRetainedSchemas();
            // Each entry gives one getAllTables call with a null catalog. The single null entry
            // from getRetainedSchemas asks for all schemas in one pass.
            for(String retainedSchema: retainedSchemas) {
                // now execute loader for current scheme
                ResultSet rsTables = getMetadataLoader().getAllTables(connection, collection, null, retainedSchema);
                // These column labels follow JDBC getTables, so any loader's result set must
                // expose the same names.
                while (rsTables.next()) {
                    String catalog = rsTables.getString("TABLE_CAT");
                    String schema = rsTables.getString("TABLE_SCHEM");
                    String name = rsTables.getString("TABLE_NAME");
                    String type = rsTables.getString("TABLE_TYPE");

                    // if type is retained ...
                    if(type != null && metadataRetainedTypes.contains(type)){

                        // skip system tables
                        if(!isSystemTable(name)) {

                            // add schema, as the table is useful (user data, ao, other ...)
                            addSchemaBean(meta.getNonSystemSchemas(), catalog, schema);

                            // Only the table type gets its columns read. Other retained types such
                            // as views are stored by type and name only.
                            if (type.equals(typeForTable)) {
                                ActiveObjectInformationsBean aoi = activeObjectInformationsHelper.getActiveObjectInformationsOfTable(name);
                                if (aoi != null)
                                    meta.addActiveObjectInformationsBean(aoi);

                                ResultSet rsTableColumns = getMetadataLoader().getTableColumns(connection, collection, catalog, schema, name);
                                TableBean table = new TableBean(aoi.getPrefix(), name);
                                while (rsTableColumns.next()) {
                                    String colName = rsTableColumns.getString("COLUMN_NAME");
                                    // DATA_TYPE is read as text, so with JDBC metadata it holds
                                    // the numeric type code in string form.
                                    String colDataType = rsTableColumns.getString("DATA_TYPE");
                                    int colSize = rsTableColumns.getInt("COLUMN_SIZE");
                                    table.addColumn(colName, colName, colDataType, colSize);
                                    meta.addRetainedDataTypes(colDataType);
                                }
                                rsTableColumns.close();
                                meta.addTable(table);
                            } else {
                                meta.addObject(type, name);
                            }
                        }
                        else{
                            log.debug("Table " + name + " is not retained ...");
                        }
                    }
                    else{
                        // The type recorded here may be null, since null types also fall into this
                        // branch.
                        meta.addNotRetainedTypes(type);
                        log.debug("Type " + type + " is not retained ...");
                    }
                }
                rsTables.close();
            }

            // apply sorts that are necessary ...
            meta.applySorts(ActiveObjectInformationsHelper.ACTIVEOBJECT_COMPARATOR);
        } catch (SQLException sqle) {
            // SQL errors are rethrown alone. Any other exception, including runtime ones from the
            // loaders, is reported with a translated message and its stack trace.
            log.error("Database Exception : " + sqle.toString());
            throw new DBClientException(sqle);
        } catch (Exception e) {
            log.error("Database Exception : " + e);
            collection.addErrorMessage(getI18nBean().getText("alkdbc.msg.error.getting.meta", e.getMessage()));
            collection.addErrorMessage(ExceptionUtils.getStackTrace(e));
            throw new DBClientException(collection);
        } finally{
            // An exception thrown from this finally block replaces any exception already leaving
            // the try block.
            try {
                if(connection != null)
                    connection.close();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                throw new DBClientException(sqle);
            }
        }
    }

    /**
     * Apply filter over available tables
     *
     * @param _prefix the prefix chosen
     * @param _query  the query string
     * @return the matching table names, each with its matching column names (null when the table name matches)
     */
    public Map<String,List<String>> getAppsTables(String _prefix, String _query) throws DBClientException {
        // Entries are keyed by table name alone, so same-named tables from different schemas share
        // one entry, and the last one written wins.
        Map<String,List<String>> matchingsTables = new HashMap<>();

        // The filter is used only to fill matchingsTables as a side effect. The map is what the
        // caller receives.
        List<TableBean> tableBeans = getMetadata().getTables().stream().filter(table -> {

            boolean retains = true;

            // prefix is specified and not all prefix ...
            if(_prefix != null && !_prefix.equals("") && ! _prefix.equals("-1")) {
                // AO Special case
                if(_prefix.equals(ActiveObjectInformationsHelper.KEY_AO))
                    retains = table.getPrefix().startsWith(_prefix);
                else
                    retains = table.getPrefix().equals(_prefix);
            }
            else
                retains = true;

            // several options here ...
            if(retains) {
                // start the filter on query
                if (_query != null) {

                    // look in tables
                    retains = table.getName().toLowerCase().contains(_query.toLowerCase());
                    if(retains)
                        matchingsTables.put(table.getName(), null);

                    if(!retains) {

                        // look in columns
                        List<String> columnNames = table.getColumns().stream().filter(column -> column.getName().toLowerCase().contains(_query.toLowerCase()))
                                .map(column -> column.getName())
                                .collect(Collectors.toList());

                        // query found in column names ... retains the table ...
                        // save matchings columns linked to table
                        retains = !columnNames.isEmpty();
                        if(retains)
                            matchingsTables.put(table.getName(), columnNames);
                    }
                }
                else
                    retains = false;
            }
            return retains;
        }).collect(Collectors.toList());

        return matchingsTables;
    }

    private List<Pattern> getSystemTablePatterns(){
        if(systemTablePatterns == null) {
            systemTablePatterns = new ArrayList<>();
            // matches() needs the whole name to match and is case-sensitive. "SYSTEM_LOBS" is a
            // system table, while "system_lobs" and "MY_SYSTEM_T" are not.
            systemTablePatterns.add(Pattern.compile("SYSTEM_.*"));
        }
        return systemTablePatterns;
    }

    /**
     * Check whether a table name matches one of the system table patterns
     *
     * @param _tableName the table name
     * @return true if the table is a system table
     */
    private boolean isSystemTable(String _tableName){
        boolean isSystemTable = false;

        for(Pattern pattern: getSystemTablePatterns()){
            isSystemTable = isSystemTable || pattern.matcher(_tableName).matches();
        }

        return isSystemTable;
    }
}

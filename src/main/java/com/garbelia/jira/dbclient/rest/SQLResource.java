/*
 * REST resource that lets an administrator, under web sudo, run SQL statements against the
 * database and browse its metadata. executeSql checks the administrator and licence, opens a
 * connection from the bridge factory, runs the statement and packs either the result rows or the
 * update count into a result bean, recording each attempt in an in-memory history served by the
 * history endpoint. Metadata endpoints delegate to MetadataAccessor and add quoting and row limit
 * settings read from application properties. Errors while running a statement are returned as a
 * normal 200 response carrying the error text rather than as an HTTP failure.
 */
package com.garbelia.jira.dbclient.rest;

import com.garbelia.jira.dbclient.bc.MetadataAccessor;
import com.garbelia.jira.dbclient.exceptions.DBClientException;
import com.garbelia.jira.dbclient.product.ProductImpl;
import com.garbelia.jira.dbclient.product.Settings;
import com.garbelia.jira.dbclient.rest.bean.MetaBean;
import com.garbelia.jira.dbclient.rest.bean.QueryMetaBean;
import com.garbelia.jira.dbclient.rest.bean.ResultSetBean;
import com.garbelia.jira.dbclient.rest.bean.SQLResultBean;
import com.garbelia.jira.dbclient.rest.bean.SQLStmtBean;
import com.garbelia.jira.ofbiz.BridgeOfBizConnectionFactory;
import com.garbelia.jira.rest.ResourcesHelper;
import com.garbelia.jira.rest.exceptions.RESTException;
import com.garbelia.jira.util.LimitedLinkedList;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.websudo.WebSudoRequired;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

@Path("/sql")
@WebSudoRequired
public class SQLResource {


	/** The log. */
	private static final Logger log = LogManager.getLogger(SQLResource.class);

	private final JiraAuthenticationContext authContext;
	private final ApplicationProperties applicationProperties;
	private final DateTimeFormatterFactory dateTimeFormatterFactory;

	private final ResourcesHelper resourcesHelper;
	private final MetadataAccessor metadataAccessor;
	private final BridgeOfBizConnectionFactory bridgeOfBizConnectionFactory;

	/**
	 * Every executed or rejected statement is appended here; the list is created with a limit of
	 * 30, and because it is a field of the resource instance, only requests served by the same
	 * instance share it.
	 */
	LimitedLinkedList<SQLStmtBean> sqlStmtBeans = new LimitedLinkedList<SQLStmtBean>(30);

	/**
	 * Injected per request by JAX-RS and read by executeSql to tell a GET from a POST, since the
	 * POST variant delegates to the same method.
	 */
	@Context
	private Request request;

	// ==========================================================================
	@Inject
	public SQLResource(JiraAuthenticationContext _authContext,
					   ApplicationProperties _applicationProperties,
					   DateTimeFormatterFactory _dateTimeFormatterFactory,
					   ResourcesHelper _resourcesHelper,
					   MetadataAccessor _metadataAccessor,
					   BridgeOfBizConnectionFactory _bridgeOfBizConnectionFactory) {

		authContext = _authContext;
		applicationProperties = _applicationProperties;
		dateTimeFormatterFactory = _dateTimeFormatterFactory;
		metadataAccessor = _metadataAccessor;
		resourcesHelper = _resourcesHelper;
		bridgeOfBizConnectionFactory = _bridgeOfBizConnectionFactory;
	}



	// ==========================================================================
	public I18nHelper getI18nBean() {
		return authContext.getI18nHelper();
	}

	public void testname() throws Exception {

		Map<String, List<String>> mapOfList = new HashMap<String, List<String>>();

		for (Map.Entry<String, List<String>> entry : mapOfList.entrySet()) {
		}

	}

	// ==========================================================================
	private boolean assertLicense() {

		// Asks the product cached by ProductImpl.getInstance; an invalid licence aborts the
		// request with 412 Precondition Failed, so the method only ever returns true.
		final boolean licenseValid = ProductImpl.getInstance().isLicenseValid();

		if (!licenseValid) {
			final ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alkdbc.msg.error.invalivd.license"));
			throw new RESTException(Response.Status.PRECONDITION_FAILED, errors);
		}

		return true;
	}

	// ==========================================================================
	@POST
	@Consumes ({MediaType.APPLICATION_JSON})
	@Produces ({MediaType.APPLICATION_JSON})
	public Response executeSql(final SQLStmtBean _sqlStmtbean,  
							   @QueryParam("expand") final String _expand) throws SQLException {
		
		// The POST body supplies the statement, but the call lands in the GET handler below, where
		// the HTTP method read from the request decides whether the connection is made read-only.
		return executeSql(_sqlStmtbean.getStmt(), _expand);
	}
	
	
	// ==========================================================================
	@GET
	@Consumes ({MediaType.APPLICATION_JSON})
	@Produces ({MediaType.APPLICATION_JSON})
	public Response executeSql(@QueryParam("sql") final String sqlStmt,  
							   @QueryParam("expand") final String _expand) throws SQLException {
		
		final ApplicationUser applicationUser = resourcesHelper.assertSystemAdministrator();
		
		assertLicense();

		final DateTimeFormatter formatter = dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.COMPLETE);
		
		SQLResultBean sqlResultBean = new SQLResultBean();
		SQLStmtBean sqlStmtBean = sqlResultBean.getSqlStmt();
		
		Response response;

		// A null or empty statement skips the database entirely and is answered with an error bean
		// that is still added to the history.
		if (null != sqlStmt && !sqlStmt.isEmpty()) {
			
			final Connection connection = bridgeOfBizConnectionFactory.getConnection();
			
			try {
			    
				// a GET only reads, so that a link from another site changes nothing: other statements are POSTed
				if (HttpMethod.GET.equals(request.getMethod())) {
					// Auto-commit is switched off along with the read-only flag, so a GET's
					// statement is not committed automatically.
					connection.setAutoCommit(false);
					connection.setReadOnly(true);
				}
				log.debug("SQL - "+sqlStmt);
				
				sqlStmtBean.setAuthor(applicationUser.getDisplayName());
				sqlStmtBean.setStarted(new Date());			
				sqlStmtBean.setStmt(sqlStmt);
				final Statement stmt = connection.createStatement();
				
			    // Statement.execute returns true when the first result is a result set, giving
			    // result type 1 with rows; otherwise the result type is 0 with the update count,
			    // which is -1 when there is no update count.
			    if (stmt.execute(sqlStmt))
			    {
			    	sqlStmtBean.setResultType(1);
			    	
			    	final ResultSetBean resultSetBean = new ResultSetBean();
			    	sqlResultBean.setResultSet(resultSetBean);
			    	
			    	final ResultSet resultSet = stmt.getResultSet();
			        final ResultSetMetaData rsm = resultSet.getMetaData();
		            final int columnCount = rsm.getColumnCount();
		            
		            // JDBC columns are numbered from 1, so a three-column query reads indexes 1 to
		            // 3.
		            for (int nCol = 1; nCol <= columnCount; nCol++) {
		            	resultSetBean.addColumn(rsm.getColumnName(nCol));
					}
		            
	            	int rowCount = 0;
		            while (resultSet.next())
		            {
		                final List<String> row = new ArrayList<String>();
		            	for (int nCol = 1; nCol <= columnCount; nCol++) {
		                    // Each value is turned into text with String.valueOf, so an SQL NULL
		                    // becomes the string "null".
		                    row.add(String.valueOf(resultSet.getObject(nCol)));
		                }
			            resultSetBean.addRow(row);
			            rowCount++;
		            }
					
	                resultSet.close();			
	                // For a query, the count field holds the number of rows read: a query
	                // returning 4 rows records 4.
	                sqlStmtBean.setUpdatedCount(rowCount);
			    }
			    else
			    {
			    	sqlStmtBean.setResultType(0);
			    	sqlStmtBean.setUpdatedCount(stmt.getUpdateCount());
			    }
			    // The response carries a new bean built from the recorded one with the formatter,
			    // while the recorded bean itself goes to history in the finally block.
			    sqlResultBean.setSqlStmt(new SQLStmtBean(sqlStmtBean, formatter));
			    response = Response.ok(sqlResultBean).build();
			    return response;
			}
			catch (Exception e) {
				
				// Any failure, SQL or otherwise, is reported inside a 200 response by storing the
				// exception message in the bean.
				sqlStmtBean.setError(e.getMessage());
			    sqlResultBean.setSqlStmt(new SQLStmtBean(sqlStmtBean, formatter));
		 	    response = Response.ok(sqlResultBean).build();
			}	
			finally {
				// Runs for success and failure alike: it stamps the end time, records the
				// statement in history and closes the connection, and a failure in close
				// propagates as SQLException.
				sqlStmtBean.setEnded(new Date());
				sqlStmtBeans.add(sqlStmtBean);
				connection.close();
			}
		}
		else {
			sqlStmtBean.setError("Bad request, probably sql parameter missing");
		    sqlResultBean.setSqlStmt(new SQLStmtBean(sqlStmtBean, formatter));
		    sqlStmtBeans.add(sqlStmtBean);
     	    response = Response.ok(sqlResultBean).build();
     	    
		}
	    return response;
	}

	// ==========================================================================
	@GET
	@Path("history")
	@Produces({MediaType.APPLICATION_JSON })
	public Response getSqlStmtHistory() throws SQLException {
		
		resourcesHelper.assertSystemAdministrator();

		final DateTimeFormatter formatter = dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.COMPLETE);

		// Each history entry is rebuilt with a formatter created for this request, so times are
		// rendered when the history is fetched rather than when the statement ran.
		final List<SQLStmtBean> formattedSqlStmtBeans = sqlStmtBeans.stream().map(
				sqlStmtBean -> {
					return new SQLStmtBean(sqlStmtBean, formatter);
				})
				.collect(Collectors.toList());

		return Response.ok(formattedSqlStmtBeans).build();
	}

	// ==========================================================================
	@POST
	@Path("appstables")
	@Produces({MediaType.APPLICATION_JSON })
	public Response getTablesOf(QueryMetaBean _query) throws SQLException, DBClientException {
		
		resourcesHelper.assertSystemAdministrator();

		// The prefix and query from the posted bean go straight to the metadata accessor, and the
		// matches are set back on the same bean, which is returned as the response.
		Map<String, List<String>> matchingsTables = metadataAccessor.getAppsTables(_query.getPrefix(),_query.getQuery());
		_query.setMatchingsTables(matchingsTables );
		
		return Response.ok(_query).build();
	}

	// ==========================================================================
	@GET
	@Path("refresh")
	@Produces({MediaType.APPLICATION_JSON })
	public Response refreshCache() throws SQLException {
		
		resourcesHelper.assertSystemAdministrator();

		metadataAccessor.refresh();

		return Response.ok().build();
	}


	// ==========================================================================
	@GET
	@Path("meta")
	@Produces({MediaType.APPLICATION_JSON })
	public Response getMetadata(@QueryParam("expand") final String _expand) throws SQLException {
		
		resourcesHelper.assertSystemAdministrator();

		// This is a substring test, so any expand value containing refresh, such as
		// refresh,columns, triggers a metadata refresh before reading.
		final boolean doRefresh = _expand!=null && _expand.contains("refresh");
		
		if (doRefresh) {
			metadataAccessor.refresh();
		}

		try {
			final MetaBean meta = metadataAccessor.getMetadata();

			meta.setQuoteEnabled(isQuoteEnabled());
			meta.setRowLimitEnabled(isRowLimitEnabled());
			meta.setRowLimitCount(getRowLimit());
			
			return Response.ok(meta).build();

		} catch (DBClientException dbce) {
			dbce.printStackTrace();
			log.error("Database Exception : " + dbce);
			final ErrorCollection errorCollection = ErrorCollection
					.of(getI18nBean().getText("alkdbc.msg.error.getting.meta", dbce.getMessage()));
			// The exception's own error collection is merged after the translated message, and the
			// whole is sent back as 400 Bad Request.
			errorCollection.addErrorCollection(dbce.getErrors());
			throw new RESTException(Response.Status.BAD_REQUEST, errorCollection);
		}
	}

	// ==========================================================================
	public boolean isQuoteEnabled() {
		return applicationProperties.getOption(Settings.QUOTE_ENABLED);
	}

	// ==========================================================================
	public boolean isRowLimitEnabled() {
		return applicationProperties.getOption(Settings.ROWLIMIT_ENABLED);
	}

	// ==========================================================================
	public boolean isJdbcMetadataModeEnabled() {
		return applicationProperties.getOption(Settings.METADATA_JDBC_MODE);
	}

	// ==========================================================================
	public Integer getRowLimit() {
		
		Integer rowLimit = null;
		
		if (isRowLimitEnabled()) {
			try {
				final String rowLimitStr = applicationProperties.getString(Settings.ROWLIMIT_COUNT);
				// A missing or non-numeric count makes the Integer constructor throw, which is
				// caught and logged so the method returns null. For example, "500" gives 500,
				// "abc" gives null, and a disabled limit also gives null.
				rowLimit = new Integer(rowLimitStr).intValue();
			} catch (Exception e) {
				// do not throw any exception
				log.warn("Not able to specify a Row Limit");
			}
		}
		
		return rowLimit;
	}

	
}

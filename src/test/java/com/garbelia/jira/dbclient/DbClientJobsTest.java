/*
 * Runs the plug-in end to end against the database. start() first rebuilds a fixed set of tables
 * and a view, then starts a JiraHost on a free port with target/classes and
 * src/test/resources/aoplugin. The helpers build on one another: call sends one request, json
 * requires status 200 and parses the body, and run passes a statement in the sql query parameter.
 * The host, its licence and the JVM system properties are shared by all tests, so each test that
 * depends on a licence or a setting sets it itself.
 */
package com.garbelia.jira.dbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;

import jirahost.JiraHost;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job, through the Jira stand-in host over HTTP, on the local PostgreSQL database
 */
public class DbClientJobsTest {

	/**
	 * The plug-in key under which the host gives the licence manager and the licence checker, and
	 * which names the web resource on the admin page.
	 */
	private static final String KEY = "com.garbelia.jira.dbclient";
	/**
	 * The table prefix that the metadata ties to the plug-in com.example.tasks, as the
	 * activeObjectInformations assertions expect.
	 */
	private static final String TASKS_PREFIX = "AO_CD482F_";
	private static JiraHost host;
	/**
	 * Set by start() from the chosen port; every request URL starts with it.
	 */
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Dropping first lets a rerun start from the same tables, later_table included, since
		// refreshReloadsTheMetadata creates it. The view goes before jiraissue because PostgreSQL
		// refuses to drop a table that a view depends on without CASCADE.
		sql("DROP VIEW IF EXISTS issue_view", "DROP TABLE IF EXISTS jiraissue, later_table, \"" + TASKS_PREFIX + "TASK\", \"AO_ABCDEF_LEGACY\", \"SYSTEM_INFO\"",
				"CREATE TABLE jiraissue (id numeric(18) PRIMARY KEY, summary varchar(255))",
				"INSERT INTO jiraissue VALUES (1, 'first'), (2, 'second')",
				"CREATE TABLE \"" + TASKS_PREFIX + "TASK\" (\"ID\" integer, \"TITLE\" varchar(80))",
				"CREATE TABLE \"AO_ABCDEF_LEGACY\" (\"ID\" integer)",
				"CREATE TABLE \"SYSTEM_INFO\" (id integer)",
				"CREATE VIEW issue_view AS SELECT summary FROM jiraissue");
		// The GlobalPermissionManager used here reads this list, so admin passes the
		// system-administrator check and bob does not.
		System.setProperty("jira.sysadmins", "admin");
		int port;
		// Port 0 lets the OS pick a free port; the socket is closed at once so the host can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		host = new JiraHost(port, "target/classes", "src/test/resources/aoplugin");
		base = "http://localhost:" + port;
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * All statements run in order on one connection, and the first failing statement throws, so
	 * the ones after it are not run.
	 */
	private static void sql(String... _statements) throws Exception {
		try (Connection connection = new DefaultOfBizConnectionFactory().getConnection(); Statement statement = connection.createStatement()) {
			for (String sqlStatement : _statements) {
				statement.execute(sqlStatement);
			}
		}
	}

	/**
	 * The count includes the session this method opens, so only the difference between two counts
	 * means anything.
	 */
	private static int connections() throws Exception {
		try (Connection connection = new DefaultOfBizConnectionFactory().getConnection(); Statement statement = connection.createStatement();
				ResultSet count = statement.executeQuery("SELECT count(*) FROM pg_stat_activity WHERE datname = current_database()")) {
			count.next();
			return count.getInt(1);
		}
	}

	/**
	 * setLicense also publishes a change or removal event to the registered listeners before it
	 * returns, so the next request already sees the new licence.
	 */
	private static void license(PluginLicense _license) throws Exception {
		host.get(KEY, PluginLicenseManager.class).setLicense(_license);
	}

	/**
	 * A null user sends no Authorization header, and any other user is sent with an empty
	 * password. A non-null body makes the request a JSON POST; otherwise it is a GET.
	 */
	private static HttpResponse<String> call(String _user, String _path, String _json) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + _path));
		if (_user != null) {
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((_user + ":").getBytes(StandardCharsets.UTF_8)));
		}
		if (_json != null) {
			request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(_json));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Always signs in as admin. On a status other than 200 the assertion message is the response
	 * body, which carries the server's error.
	 */
	private static JsonNode json(String _path, String _json) throws Exception {
		HttpResponse<String> response = call("admin", _path, _json);
		assertEquals(response.body(), 200, response.statusCode());
		return new ObjectMapper().readTree(response.body());
	}

	/**
	 * Only spaces and single quotes are percent-encoded, so statements run this way must avoid
	 * other characters that are special in a query string, such as + & or #. For example, SELECT 1
	 * becomes sql=SELECT%201.
	 */
	private static JsonNode run(String _sql) throws Exception {
		return json("/rest/dbclient/1.0/sql?sql=" + _sql.replace(" ", "%20").replace("'", "%27"), null);
	}

	/**
	 * Gives null when no table has the exact name; the tests use this to assert that a table is
	 * absent.
	 */
	private static JsonNode table(JsonNode _meta, String _name) {
		for (JsonNode table : _meta.get("tables")) {
			if (table.get("name").asText().equals(_name)) {
				return table;
			}
		}
		return null;
	}

	// ==========================================================================
	@Test
	public void runsAStatementOnlyWithAValidLicence() throws Exception {
		license(null);
		HttpResponse<String> refused = call("admin", "/rest/dbclient/1.0/sql?sql=SELECT%201", null);
		// With no licence the answer is 412 with the no-licence message instead of a result.
		assertEquals(412, refused.statusCode());
		assertTrue(refused.body().contains("DB Client for Jira has no valid licence."));

		license(new PluginLicense(null, false, "test licence"));
		JsonNode select = run("SELECT id, summary FROM jiraissue ORDER BY id");
		assertEquals("[\"id\",\"summary\"]", select.get("resultSet").get("columns").toString());
		assertEquals("[[\"1\",\"first\"],[\"2\",\"second\"]]", select.get("resultSet").get("rows").toString());
		assertEquals(1, select.get("sqlStmt").get("resultType").asInt());
		// For a SELECT, resultType is 1 and updatedCount holds the number of rows returned, here
		// 2.
		assertEquals(2, select.get("sqlStmt").get("updatedCount").asInt());

		// Through the GET endpoint the UPDATE fails as a read-only transaction. The error comes
		// back inside a 200 answer, in sqlStmt.error.
		assertTrue(run("UPDATE jiraissue SET summary = 'changed' WHERE id = 2").get("sqlStmt").get("error").asText().contains("read-only transaction"));

		assertTrue(run("SELECT * FROM nowhere").get("sqlStmt").get("error").asText().contains("relation \"nowhere\" does not exist"));
		assertEquals("Bad request, probably sql parameter missing", json("/rest/dbclient/1.0/sql", null).get("sqlStmt").get("error").asText());
	}

	@Test
	public void runsAPostedStatement() throws Exception {
		license(new PluginLicense(null, false, "test licence"));
		JsonNode result = json("/rest/dbclient/1.0/sql", "{\"stmt\":\"SELECT count(*) AS n FROM jiraissue\"}");
		assertEquals("[[\"2\"]]", result.get("resultSet").get("rows").toString());
		assertEquals("SELECT count(*) AS n FROM jiraissue", result.get("sqlStmt").get("stmt").asText());

		// Posted as JSON, an UPDATE does run: resultType 0, with one row updated. Setting summary
		// to itself leaves the data the other tests read unchanged.
		JsonNode update = json("/rest/dbclient/1.0/sql", "{\"stmt\":\"UPDATE jiraissue SET summary = summary WHERE id = 2\"}").get("sqlStmt");
		assertEquals(0, update.get("resultType").asInt());
		assertEquals(1, update.get("updatedCount").asInt());
	}

	@Test
	public void keepsTheNewestThirtyStatements() throws Exception {
		license(new PluginLicense(null, false, "test licence"));
		// 31 statements for a history of 30: SELECT 1 is pushed out, so index 0 is SELECT 2 and
		// index 29 is SELECT 31. Entries left by earlier tests are pushed out as well.
		for (int n = 1; n <= 31; n++) {
			run("SELECT " + n);
		}
		JsonNode history = json("/rest/dbclient/1.0/sql/history", null);
		assertEquals(30, history.size());
		assertEquals("SELECT 2", history.get(0).get("stmt").asText());
		assertEquals("SELECT 31", history.get(29).get("stmt").asText());
		assertEquals("admin", history.get(29).get("author").asText());
		assertFalse(history.get(29).get("humanStarted").asText().isEmpty());
		assertFalse(history.get(29).get("humanEnded").asText().isEmpty());
	}

	@Test
	public void readsTheMetadataOfTablesAndTheirApps() throws Exception {
		// Settings are passed as JVM system properties, which is where the ApplicationProperties
		// used here keeps Jira's options.
		System.setProperty("alkdbc.rowlimit.enabled", "true");
		System.setProperty("alkdbc.rowlimit.count", "100");
		// expand=refresh reads the metadata again, so the settings just made take effect.
		JsonNode meta = json("/rest/dbclient/1.0/sql/meta?expand=refresh", null);
		assertFalse(meta.get("usingJdbcDatabaseMetaData").asBoolean());
		assertEquals(100, meta.get("rowLimitCount").asInt());
		assertEquals("Core", table(meta, "jiraissue").get("prefix").asText());
		assertEquals("id", table(meta, "jiraissue").get("columns").get(0).get("name").asText());
		assertEquals(TASKS_PREFIX, table(meta, TASKS_PREFIX + "TASK").get("prefix").asText());
		JsonNode apps = meta.get("activeObjectInformations");
		assertEquals("com.example.tasks", apps.get(TASKS_PREFIX).get("pluginKey").asText());
		assertEquals("2.1", apps.get(TASKS_PREFIX).get("pluginVersion").asText());
		// AO_ABCDEF_ belongs to no installed plug-in, so its entry gets this placeholder name.
		assertEquals("Uninstalled or Inactive Plugin", apps.get("AO_ABCDEF_").get("pluginName").asText());
		// SYSTEM_INFO is created in start() but is left out of the tables.
		assertEquals(null, table(meta, "SYSTEM_INFO"));
		assertEquals("[\"VIEW\"]", meta.get("notRetainedTypes").toString());
		assertEquals("[{\"catalog\":\"jiradb\",\"schema\":\"public\"}]", meta.get("nonSystemSchemas").toString());

		// Each setting is cleared right after its request, so later reads use the defaults again.
		System.setProperty("alkdbc.metadata.types.retained", "VIEW");
		assertEquals("[\"issue_view\"]", json("/rest/dbclient/1.0/sql/meta?expand=refresh", null).get("otherObjectsByType").get("VIEW").toString());
		System.clearProperty("alkdbc.metadata.types.retained");

		System.setProperty("alkdbc.metadata.schemas.retained", "nosuchschema");
		assertEquals(0, json("/rest/dbclient/1.0/sql/meta?expand=refresh", null).get("tables").size());
		System.clearProperty("alkdbc.metadata.schemas.retained");

		System.setProperty("alkdbc.metadata.jdbc.mode", "true");
		try {
			// No refresh is asked for here, yet the answer already reports the JDBC mode. The
			// finally block clears that mode even when an assertion fails.
			meta = json("/rest/dbclient/1.0/sql/meta", null);
			assertTrue(meta.get("usingJdbcDatabaseMetaData").asBoolean());
			assertEquals("Core", table(meta, "jiraissue").get("prefix").asText());
		} finally {
			System.clearProperty("alkdbc.metadata.jdbc.mode");
		}
	}

	@Test
	public void findsTheTablesOfAnApp() throws Exception {
		assertEquals(200, call("admin", "/rest/dbclient/1.0/sql/refresh", null).statusCode());
		// With prefix -1, SUMM matches the column summary regardless of case, and the column is
		// listed under its table.
		assertEquals("{\"jiraissue\":[\"summary\"]}",
				json("/rest/dbclient/1.0/sql/appstables", "{\"prefix\":\"-1\",\"query\":\"SUMM\"}").get("matchingsTables").toString());
		// A match on the table name alone maps to null instead of a column list.
		assertEquals("{\"jiraissue\":null}",
				json("/rest/dbclient/1.0/sql/appstables", "{\"prefix\":\"Core\",\"query\":\"issue\"}").get("matchingsTables").toString());
		// An empty query under AO_ returns exactly the two AO_ tables.
		JsonNode aoTables = json("/rest/dbclient/1.0/sql/appstables", "{\"prefix\":\"AO_\",\"query\":\"\"}").get("matchingsTables");
		assertEquals(2, aoTables.size());
		assertTrue(aoTables.has(TASKS_PREFIX + "TASK") && aoTables.has("AO_ABCDEF_LEGACY"));
	}

	@Test
	public void refreshReloadsTheMetadata() throws Exception {
		json("/rest/dbclient/1.0/sql/meta?expand=refresh", null);
		sql("CREATE TABLE later_table (id integer)");
		// Plain /meta keeps serving the metadata loaded before, so later_table only appears after
		// the explicit refresh.
		assertEquals(null, table(json("/rest/dbclient/1.0/sql/meta", null), "later_table"));
		assertEquals(200, call("admin", "/rest/dbclient/1.0/sql/refresh", null).statusCode());
		assertTrue(table(json("/rest/dbclient/1.0/sql/meta", null), "later_table") != null);

		int connections = connections();
		for (int n = 0; n < 5; n++) {
			json("/rest/dbclient/1.0/sql/meta?expand=refresh", null);
			call("admin", "/secure/admin/DbClientAction.jspa?showMetadata=true", null);
		}
		// Five rounds of two metadata reads each must add fewer than 5 database sessions, so the
		// reads do not leave a session open per round.
		assertTrue(connections() < connections + 5);
	}

	@Test
	public void opensTheAdminPage() throws Exception {
		license(null);
		HttpResponse<String> page = call("admin", "/secure/admin/DbClientAction.jspa?showMetadata=true", null);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("Licence: no valid licence"));
		// Database details come from the live connection; PostgreSQL 15 is the server version
		// expected locally.
		assertTrue(page.body().contains("<td>PostgreSQL 15"));
		assertTrue(page.body().contains("<td>postgresql</td>"));
		assertTrue(page.body().contains("web-resource: " + KEY + ":dbclient-resources"));

		license(new PluginLicense(null, false, "test licence"));
		// The !default form of the action URL is also answered, and it shows the valid licence.
		assertTrue(call("admin", "/secure/admin/DbClientAction!default.jspa", null).body().contains("Licence: valid"));
	}

	@Test
	public void checksTheUpmLicence() throws Exception {
		LicenseChecker checker = ComponentAccessor.getOSGiComponentInstanceOfType(LicenseManagerDirectory.class).getLicenseChecker(KEY);
		license(null);
		assertFalse(checker.validateLicense() || checker.isLicenseSetup() || checker.isValidEvaluationLicense());
		// With no licence, the details fall back to the plug-in key.
		assertEquals(KEY, checker.getLicenseDetails());

		license(new PluginLicense(null, false, "valid licence"));
		assertTrue(checker.validateLicense() && checker.isLicenseSetup());
		assertFalse(checker.isValidEvaluationLicense());
		assertEquals("valid licence", checker.getLicenseDetails());

		// An expired licence still counts as set up, but it is neither valid nor a valid
		// evaluation.
		license(new PluginLicense(LicenseError.EXPIRED, true, "expired licence"));
		assertFalse(checker.validateLicense() || checker.isValidEvaluationLicense());
		assertTrue(checker.isLicenseSetup());
		assertEquals("expired licence", checker.getPluginLicense().getDescription());

		license(new PluginLicense(null, true, "evaluation licence"));
		assertTrue(checker.validateLicense() && checker.isValidEvaluationLicense());
	}

	@Test
	public void answersOnlyASystemAdministrator() throws Exception {
		// Both a request with no user and a signed-in user outside jira.sysadmins get 401, each
		// with its own message.
		HttpResponse<String> anonymous = call(null, "/rest/dbclient/1.0/sql/meta", null);
		assertEquals(401, anonymous.statusCode());
		assertTrue(anonymous.body().contains("You must be logged in."));
		HttpResponse<String> user = call("bob", "/rest/dbclient/1.0/sql?sql=SELECT%201", null);
		assertEquals(401, user.statusCode());
		assertTrue(user.body().contains("User bob (bob) must be a system administrator."));
	}
}

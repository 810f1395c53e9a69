// Stand-in for Jira as the plug-ins' host: starts Felix and installs each plug-in folder (or jar) in it, creates
// the components of its atlassian-plugin.xml by constructor injection, serves its REST modules with Jersey on the
// JDK's HTTP server and its webwork1 actions with Velocity. Sign-in stand-in: the user named in HTTP Basic auth is
// the logged-in user (no password check). Settings are JVM system properties (jira.port, jira.sysadmins,
// jira.db.*, alkdbc.*). Usage: JiraHost PLUGIN_FOLDER_OR_JAR...
package jirahost;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.plugin.ActiveObjectModuleDescriptor;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.Felix;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JiraHost {

	private final Felix felix;
	private final HttpServer server;
	private final PluginAccessor pluginAccessor = new PluginAccessor();
	private final JiraAuthenticationContext authContext = new JiraAuthenticationContext();
	private final GlobalPermissionManager globalPermissionManager = new GlobalPermissionManager();
	private final VelocityEngine velocity = new VelocityEngine();
	// each plug-in's own services and components, by plug-in key
	private final Map<String, List<Object>> pluginContexts = new HashMap<String, List<Object>>();

	public JiraHost(int _port, String... _plugins) throws Exception {
		felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
				Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK,
				Constants.FRAMEWORK_BOOTDELEGATION,
				"com.atlassian.*,fr.garbelia.*,com.garbelia.jira.plugin.*,javax.*,org.*,com.google.*,com.sun.*,sun.*"));
		felix.start();
		for (Object service : new Object[] { pluginAccessor, authContext, globalPermissionManager, new ApplicationProperties(),
				new DateTimeFormatterFactory(), new EventPublisher(), new ActiveObjects(), new PluginController(),
				new LicenseManagerDirectory(), new com.garbelia.jira.plugin.settings.ProductAccessor() }) {
			ComponentAccessor.register(service);
		}
		velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
		velocity.init();
		server = HttpServer.create(new InetSocketAddress("localhost", _port), 0);
		for (String plugin : _plugins) {
			install(felix.getBundleContext().installBundle("reference:" + new File(plugin).toURI()));
		}
		server.start();
	}

	public void stop() throws Exception {
		server.stop(0);
		felix.stop();
	}

	/** A service or component that a plug-in is handed, as the injection finds it */
	public <T> T get(String _pluginKey, Class<T> _type) {
		return _type.cast(find(_type, pluginContexts.get(_pluginKey)));
	}

	// ==========================================================================
	private void install(Bundle _bundle) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(_bundle.getEntry("atlassian-plugin.xml").openStream()).getDocumentElement();
		String key = root.getAttribute("key");
		Element info = child(root, "plugin-info");
		Plugin plugin = new Plugin(key, root.getAttribute("name"),
				new PluginInformation(child(info, "version").getTextContent(), child(info, "vendor").getAttribute("name")));
		PluginLicenseEventRegistry pluginLicenseEventRegistry = new PluginLicenseEventRegistry();
		List<Object> context = new ArrayList<Object>(List.of(pluginLicenseEventRegistry, new PluginLicenseManager(key, pluginLicenseEventRegistry)));
		pluginContexts.put(key, context);
		for (Element module : children(root)) {
			if (module.hasAttribute("key")) {
				plugin.getModuleDescriptors().add(module.getTagName().equals("ao") ? new ActiveObjectModuleDescriptor(plugin) : new ModuleDescriptor<Object>(plugin));
			}
			switch (module.getTagName()) {
			case "resource":
				if (module.getAttribute("type").equals("i18n")) {
					authContext.getI18nHelper().load(_bundle.getEntry(module.getAttribute("location").replace('.', '/') + ".properties").openStream());
				}
				break;
			case "component":
				Object component = create(_bundle.loadClass(module.getAttribute("class")), context);
				context.add(component);
				if (module.getAttribute("public").equals("true")) {
					ComponentAccessor.register(component);
				}
				break;
			case "rest":
				serveRest(_bundle, module, context);
				break;
			case "webwork1":
				for (Element action : children(child(module, "actions"))) {
					server.createContext("/secure/admin/" + action.getAttribute("alias"), exchange -> serve(exchange, () -> serveAction(exchange, _bundle, action, context)));
				}
				break;
			}
		}
		pluginAccessor.getPlugins().add(plugin);
	}

	private void serveRest(Bundle _bundle, Element _module, List<Object> _context) throws Exception {
		ResourceConfig config = new DefaultResourceConfig();
		config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
		config.getSingletons().add(new JacksonJaxbJsonProvider());
		Enumeration<URL> entries = _bundle.findEntries(child(_module, "package").getTextContent().trim().replace('.', '/'), "*.class", false);
		while (entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			Class<?> resourceClass = _bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.'));
			if (resourceClass.isAnnotationPresent(Path.class)) {
				config.getSingletons().add(create(resourceClass, _context));
			}
		}
		HttpHandler jersey = ContainerFactory.createContainer(HttpHandler.class, config);
		// Served only under the exact version here; Jira's REST modules also answer under latest.
		server.createContext("/rest" + _module.getAttribute("path") + "/" + _module.getAttribute("version"),
				exchange -> serve(exchange, () -> jersey.handle(exchange)));
	}

	private void serveAction(HttpExchange _exchange, Bundle _bundle, Element _action, List<Object> _context) throws Exception {
		if (_action.getAttribute("roles-required").equals("sysadmin")
				&& !globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, authContext.getLoggedInUser())) {
			respond(_exchange, 401, "text/plain", "System administrator required");
			return;
		}
		PageBuilderService pageBuilderService = new PageBuilderService();
		List<Object> context = new ArrayList<Object>(_context);
		context.add(pageBuilderService);
		Object action = create(_bundle.loadClass(_action.getAttribute("name")), context);
		String query = _exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = parameter.split("=", 2);
			String setter = "set" + Character.toUpperCase(nameValue[0].charAt(0)) + nameValue[0].substring(1);
			String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
			for (Method method : action.getClass().getMethods()) {
				if (method.getName().equals(setter) && method.getParameterCount() == 1) {
					// Only boolean setters get a converted value here, and the others get the raw
					// string, whereas webwork1 also converts numbers and other types.
					method.invoke(action, method.getParameterTypes()[0] == boolean.class ? (Object) Boolean.valueOf(value) : value);
				}
			}
		}
		String result = (String) action.getClass().getMethod(_exchange.getRequestURI().getPath().contains("!default") ? "doDefault" : "execute").invoke(action);
		String view = null;
		for (Element element : children(_action)) {
			if (element.getAttribute("name").equals(result)) {
				view = element.getTextContent().trim();
			}
		}
		VelocityContext velocityContext = new VelocityContext();
		// Only $action reaches the template here; Jira's webwork views also get further context
		// objects such as $i18n.
		velocityContext.put("action", action);
		StringWriter page = new StringWriter();
		for (String webResource : pageBuilderService.assembler().resources().getWebResources()) {
			// Web resources are only listed as HTML comments here; Jira writes them into the page
			// as script and style links.
			page.write("<!-- web-resource: " + webResource + " -->\n");
		}
		velocity.evaluate(velocityContext, page, view, new InputStreamReader(_bundle.getEntry(view).openStream(), StandardCharsets.UTF_8));
		respond(_exchange, 200, "text/html; charset=UTF-8", page.toString());
	}

	// ==========================================================================
	private interface Work {
		void run() throws Exception;
	}

	/** Signs in the user named in HTTP Basic auth for the request, then does its work */
	private void serve(HttpExchange _exchange, Work _work) {
		String authorization = _exchange.getRequestHeaders().getFirst("Authorization");
		authContext.setLoggedInUser(authorization == null ? null : new ApplicationUser(
				new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8).split(":")[0]));
		try {
			_work.run();
		} catch (Exception e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			// Failures answer 500 with a plain-text stack trace here, not with Jira's error page.
			respond(_exchange, 500, "text/plain", trace.toString());
		} finally {
			authContext.setLoggedInUser(null);
			_exchange.close();
		}
	}

	private static void respond(HttpExchange _exchange, int _status, String _contentType, String _body) {
		byte[] bytes = _body.getBytes(StandardCharsets.UTF_8);
		_exchange.getResponseHeaders().set("Content-Type", _contentType);
		try (OutputStream out = _exchange.getResponseBody()) {
			_exchange.sendResponseHeaders(_status, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			// the answer has begun already
		}
	}

	/** Creates an object through its constructor, with the objects of the context, then the host's, as arguments */
	private static Object create(Class<?> _class, List<Object> _context) throws Exception {
		Constructor<?> constructor = _class.getConstructors()[0];
		Object[] arguments = new Object[constructor.getParameterCount()];
		for (int n = 0; n < arguments.length; n++) {
			arguments[n] = find(constructor.getParameterTypes()[n], _context);
			if (arguments[n] == null) {
				throw new IllegalStateException("Nothing to hand to " + _class.getName() + " as " + constructor.getParameterTypes()[n].getName());
			}
		}
		return constructor.newInstance(arguments);
	}

	private static Object find(Class<?> _type, List<Object> _context) {
		for (Object object : _context) {
			if (_type.isInstance(object)) {
				return object;
			}
		}
		return ComponentAccessor.getOSGiComponentInstanceOfType(_type);
	}

	private static List<Element> children(Element _parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = _parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Element child(Element _parent, String _name) {
		return (Element) _parent.getElementsByTagName(_name).item(0);
	}

	// ==========================================================================
	public static void main(String[] _args) throws Exception {
		int port = Integer.getInteger("jira.port", 2990);
		try {
			new JiraHost(port, _args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("Jira stand-in serving on http://localhost:" + port + "/ the plug-ins " + String.join(", ", _args));
	}
}

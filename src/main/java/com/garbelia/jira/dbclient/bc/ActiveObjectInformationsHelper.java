/*
 * Maps database table names to the plugin that owns them and returns beans that describe it. A
 * name matching the ActiveObjects pattern "AO_" plus six characters plus "_" is looked up by its
 * uppercased prefix. That prefix map is built once, by reflection, from the installed
 * ActiveObjects module descriptors. Other names map to the shared Core bean, and unknown prefixes
 * get a placeholder bean for an inactive or uninstalled plugin. Both maps act as caches until
 * refresh() drops them.
 */
package com.garbelia.jira.dbclient.bc;

import com.garbelia.jira.dbclient.product.ProductImpl;
import com.garbelia.jira.dbclient.rest.bean.ActiveObjectInformationsBean;
import com.garbelia.jira.util.PluginHelper;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;

import fr.garbelia.logger.Logger;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public class ActiveObjectInformationsHelper {

	private static final Logger log = Logger.getLogger(ProductImpl.class);

	/**
	 * These type codes are the first sort key of the comparator below: Core, the AO group, each
	 * plugin's tables, then uninstalled plugins.
	 */
	public static int TYPE_CORE = 0;
	public static int TYPE_ALL_AO = 1;
	public static int TYPE_AO = 2;
	public static int TYPE_OLD_AO = 3;
	public static String KEY_CORE = "Core";
	public static String KEY_AO = "AO_";

	public static String AO_PREFIX = "AO_";

	/**
	 * Every table that does not match the AO pattern gets this single shared instance.
	 */
	public ActiveObjectInformationsBean coreTables = new ActiveObjectInformationsBean().setType(TYPE_CORE)
			.setPluginKey(KEY_CORE).setPluginName("Core").setPluginVersion("1.0")
			.setPluginVendorName("Atlassian").setPrefix("Core");

	public ActiveObjectInformationsBean aoTables = new ActiveObjectInformationsBean().setType(TYPE_ALL_AO)
			.setPluginKey(KEY_AO).setPluginName("AO Plugins").setPluginVersion("1.0")
			.setPluginVendorName("Atlassian").setPrefix(AO_PREFIX);

	private ActiveObjectInformationsBean uninstalledPlugins = new ActiveObjectInformationsBean().setType(TYPE_OLD_AO)
			.setPluginKey("???").setPluginName("Uninstalled plugins").setPluginVersion("???").setPluginVendorName("???").setPrefix("");

	/**
	 * Sorts by type code, then by vendor name, plugin name and prefix; these three must be
	 * non-null for compareTo to succeed.
	 */
	public static Comparator<ActiveObjectInformationsBean> ACTIVEOBJECT_COMPARATOR = new Comparator<ActiveObjectInformationsBean>() {
		public int compare(ActiveObjectInformationsBean o1, ActiveObjectInformationsBean o2) {
			int compare = o1.getType() - o2.getType();
			if (compare == 0) {
				compare = o1.getPluginVendorName().compareTo(o2.getPluginVendorName());
			}
			if (compare == 0) {
				compare = o1.getPluginName().compareTo(o2.getPluginName());
			}
			if (compare == 0) {
				compare = o1.getPrefix().compareTo(o2.getPrefix());
			}
			return compare;
		}
	};

	private final PluginAccessor pluginAccessor;
	private final PluginHelper pluginHelper;
	private final ActiveObjects ao;

	/**
	 * Case-insensitive. Group 1 captures the whole prefix with its trailing underscore, so
	 * "ao_1a2b3c_ISSUE" gives "ao_1a2b3c_", which is later uppercased to "AO_1A2B3C_".
	 */
	private Pattern aoPattern = Pattern.compile("(?i)^((AO)(?)_(.{6})_)(.*)");

	/**
	 * Keys are uppercased prefixes ending in "_".
	 */
	private Map<String, ActiveObjectInformationsBean> activeObjectInformationByPrefix = null;
	/**
	 * Keyed by the table name exactly as passed in, so the same name in different case is cached
	 * twice.
	 */
	private Map<String, ActiveObjectInformationsBean> activeObjectInformationByTableName = new HashMap<String, ActiveObjectInformationsBean>();

	public ActiveObjectInformationsHelper(PluginAccessor _pluginAccessor, ActiveObjects _ao) {
		ao = _ao;
		pluginAccessor = _pluginAccessor;
		pluginHelper = PluginHelper.getInstance();
	}

	public void refresh() {
		activeObjectInformationByPrefix = null;
		activeObjectInformationByTableName = new HashMap<String, ActiveObjectInformationsBean>();
	}

	public ActiveObjectInformationsBean getActiveObjectInformationsOfTable(String _tableName) {

		log.info("getActiveObjectInformationsOfTable for " + _tableName);

		ActiveObjectInformationsBean activeObjectInformations = activeObjectInformationByTableName.get(_tableName);
		if (activeObjectInformations == null) {
			Matcher matcher = aoPattern.matcher(_tableName);
			if (matcher.matches()) {
				// Uppercasing lets a lowercase prefix find the uppercase keys of the prefix map.
				String aoPrefix = matcher.group(1).toUpperCase();
				activeObjectInformations = getActiveObjectInformations(aoPrefix);
			} else {
				activeObjectInformations = coreTables;
			}
			log.info("Table " + _tableName + " associated to Apps Type " + activeObjectInformations.getType() + " and Apps Prefix " + activeObjectInformations.getPrefix());
			activeObjectInformationByTableName.put(_tableName, activeObjectInformations);
		} else {
			log.info("activeObjectInformations found for " + activeObjectInformations.getPluginKey());
		}
		return activeObjectInformations;
	}

	/**
	 * An unknown prefix gets a new placeholder bean that is stored in the prefix map. Later tables
	 * with the same prefix then share it and skip the log line.
	 */
	public ActiveObjectInformationsBean getActiveObjectInformations(String _aoPrefix) {
		ActiveObjectInformationsBean activeObjectInformations = getAllPluginActiveObjectPrefixes().get(_aoPrefix);
		if (activeObjectInformations == null) {
			log.info("Prefix " + _aoPrefix + " is unknown in active Apps. Assumed as inactive or uninstalled Apps ");
			activeObjectInformations = new ActiveObjectInformationsBean().setType(TYPE_OLD_AO)
					.setPluginKey("Unknown")
					.setPluginName("Uninstalled or Inactive Plugin")
					.setPluginVersion("Unknown")
					.setPluginVendorName("Unknown")
					.setPrefix(_aoPrefix);
			getAllPluginActiveObjectPrefixes().put(_aoPrefix, activeObjectInformations);
		}
		return activeObjectInformations;
	}

	/**
	 * Returns null when the lookup throws; the loop that uses it then fails, and its catch leaves
	 * the map empty.
	 */
	public Collection<ModuleDescriptor<Object>> getAllActiveObjectModuleDescriptors(Class<?> _activeObjectModuleDescriptorClass) {
		Collection<ModuleDescriptor<Object>> activeObjectModuleDescriptors = null;
		try {
			activeObjectModuleDescriptors = pluginHelper.getModuleDescriptorsOfAllPlugins(_activeObjectModuleDescriptorClass, Object.class);
		} catch (Exception e) {
		}
		return activeObjectModuleDescriptors;
	}


	/**
	 * The map is built only once. If anything throws midway, the entries added so far remain and
	 * no rebuild happens until refresh().
	 */
	public Map<String, ActiveObjectInformationsBean> getAllPluginActiveObjectPrefixes() {

		if (activeObjectInformationByPrefix == null) {

			activeObjectInformationByPrefix = new HashMap<String, ActiveObjectInformationsBean>();

			// The ActiveObjects classes named below are loaded through the class loader of the
			// injected instance and called by reflection.
			Class<?> aoClass = ao.getClass();
			ClassLoader aoClassLoader = aoClass.getClassLoader();
			try {

				Class<?> activeObjectModuleDescriptorClass = aoClassLoader.loadClass("com.atlassian.activeobjects.plugin.ActiveObjectModuleDescriptor");
				Method methodGetConfiguration = activeObjectModuleDescriptorClass.getMethod("getConfiguration");

				Class<?> activeObjectsConfigurationClass = aoClassLoader.loadClass("com.atlassian.activeobjects.config.ActiveObjectsConfiguration");
				Method methodGetTableNamePrefix = activeObjectsConfigurationClass.getMethod("getTableNamePrefix");

				Class<?> prefixClass = aoClassLoader.loadClass("com.atlassian.activeobjects.internal.Prefix");
				Method methodPrepend = prefixClass.getMethod("prepend", String.class);

				Collection<ModuleDescriptor<Object>> allActiveObjectModuleDescriptors = getAllActiveObjectModuleDescriptors(activeObjectModuleDescriptorClass);

				for (ModuleDescriptor<Object> moduleDescriptor : allActiveObjectModuleDescriptors) {
					Object activeObjectsConfiguration = methodGetConfiguration.invoke(moduleDescriptor);
					Object tableNamePrefix = methodGetTableNamePrefix.invoke(activeObjectsConfiguration);
					// Prepending to an empty string yields the bare configured prefix, uppercased
					// to match prefixes taken from table names.
					String prefix = ((String) methodPrepend.invoke(tableNamePrefix, "")).toUpperCase();

					// The hash-derived prefix set by the builder is replaced with the configured
					// one read above.
					ActiveObjectInformationsBean activeObjectInformationsBean = getPluginActiveObjectPrefix(moduleDescriptor.getPlugin());
					activeObjectInformationsBean.setPrefix(prefix);
					activeObjectInformationByPrefix.put(prefix, activeObjectInformationsBean);
				}
			} catch (Exception e) {
			}
		}
		return activeObjectInformationByPrefix;
	}

	public ActiveObjectInformationsBean getPluginActiveObjectPrefix(Plugin _plugin) {
		ActiveObjectInformationsBean aoi = new ActiveObjectInformationsBean().setType(TYPE_AO)
				.setPluginKey(_plugin.getKey()).setPluginName(_plugin.getName())
				.setPluginVersion(_plugin.getPluginInformation().getVersion())
				.setPluginVendorName(_plugin.getPluginInformation().getVendorName());

		// The prefix is "AO_", then the last six hex digits of the MD5 of the plugin key, then
		// "_", all uppercased: a digest ending in "a1b2c3" gives "AO_A1B2C3_".
		aoi.setPrefix(toUpperCase("AO_" + digest(aoi.getPluginKey(), 6)) + "_");

		return aoi;
	}

	public String digest(String s) {
		return DigestUtils.md5Hex(s);
	}

	/**
	 * Keeps the last n characters of the 32-character MD5 hex string.
	 */
	public String digest(String s, int n) {
		return StringUtils.right(digest(s), n);
	}

	/**
	 * The English locale makes uppercasing independent of the default locale; null is returned
	 * unchanged.
	 */
	public static String toUpperCase(String s) {
		return s == null ? s : s.toUpperCase(Locale.ENGLISH);
	}
}

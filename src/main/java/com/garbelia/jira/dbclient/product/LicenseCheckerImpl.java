/*
 * Tracks this plugin's licence through the Universal Plugin Manager: it subscribes to licence
 * check, change and removal events and also answers direct licence queries from the plugin's own
 * code. Event handlers turn their payload into an optional licence and route it through
 * checkLicense, which evaluates validity with logging and logs a disabling message when the
 * licence is missing or invalid. Each query method reads the current licence from the licence
 * manager afresh, so no licence state is kept between calls beyond the plugin key captured at
 * construction.
 */
package com.garbelia.jira.dbclient.product;

import com.atlassian.event.api.EventListener;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseCheckerImpl implements LicenseChecker {

	/**
	 * The logger is named after the LicenseChecker interface, so its output appears under that
	 * category rather than under this class.
	 */
	private static final Logger log = LoggerFactory.getLogger(LicenseChecker.class);

	private final PluginController pluginController;
	private final PluginLicenseManager pluginLicenseManager;
	private final LicenseManagerDirectory licenseManagerDirectory;
	/**
	 * Captured once from the licence manager at construction and used in every log message and by
	 * getPluginKey.
	 */
	private final String pluginKey;

	// ==========================================================================
	public LicenseCheckerImpl(final PluginController _pluginController, final PluginLicenseManager _pluginLicenseManager,
			final PluginLicenseEventRegistry _pluginLicenseEventRegistry) {

		pluginController = _pluginController;
		pluginLicenseManager = _pluginLicenseManager;
		pluginKey = _pluginLicenseManager.getPluginKey();

		// Register to get an event if there is a change to the License
		licenseManagerDirectory = ComponentAccessor
				.getOSGiComponentInstanceOfType(LicenseManagerDirectory.class);
		// Registering with the UPM event registry is what makes the @EventListener handlers below
		// receive events; the instance is also registered with the directory looked up just above,
		// so that lookup must succeed before this point.
		_pluginLicenseEventRegistry.register(this);
		licenseManagerDirectory.register(this);
	}

	// ==========================================================================
	@EventListener
	public void handleEvent(final PluginLicenseCheckEvent event) {
		// UPM periodically fires license check events
		System.out.println("HANDING CHECK EVENT: " + event);
		checkLicense(event.getLicense());
	}

	// ==========================================================================
	@EventListener
	public void handleEvent(final PluginLicenseChangeEvent event) {
		// If the license gets changed, PluginLicenseChangeEvents are fired
		System.out.println("HANDING CHANGE EVENT: " + event);
		// A change event carries the licence object directly, so it is wrapped in a defined Option
		// to share the same check path.
		checkLicense(Option.some(event.getLicense()));
	}

	// ==========================================================================
	@EventListener
	public void handleEvent(final PluginLicenseRemovedEvent event) {
		// If the license gets removed, PluginLicenseRemovedEvents are fired, and no
		// license should be associated with the plugin anymore.
		System.out.println("HANDING REMOVE EVENT: " + event);
		// A removal passes an empty Option, which always evaluates as invalid and so always logs
		// the disabling message.
		checkLicense(Option.none(PluginLicense.class));
	}

	// ==========================================================================
	private final void checkLicense(final Option<PluginLicense> maybeLicense) {
		checkLicense(maybeLicense, true);
	}

	// ==========================================================================
	private final void checkLicense(final Option<PluginLicense> maybeLicense, final boolean _verbose) {

		// The validity test here always runs with logging on, whatever _verbose says; the flag
		// only suppresses the disabling message, and nothing beyond logging is done.
		if (!isValidLicense(maybeLicense) && _verbose) {
			log.info("Disabling plugin '" + pluginKey + "'");
		}
	}

	// ==========================================================================
	private final boolean isValidLicense(final Option<PluginLicense> maybeLicense) {
		return isValidLicense(maybeLicense, true);
	}

	// ==========================================================================
	private final boolean isValidLicense(final Option<PluginLicense> maybeLicense, final boolean _verbose) {

		// Uses Option.iterator() to prevent issues where a valid license may not be
		// present
		for (final PluginLicense license : maybeLicense) {
			// The loop over the Option runs zero or one time: a present licence returns on its
			// first pass, valid or not, and only an empty Option falls through to the no-licence
			// case.
			if (!license.isValid()) {
				if (_verbose) {
					log.info("Invalid license for plugin \"" + pluginKey + "\" ("
							+ license.getError().getOrElse((LicenseError) null) + ")");
				}
				return false;
			} else {
				if (_verbose) {
					log.info("Validated license for plugin '" + pluginKey + "'");
				}
				return true;
			}
		}

		// At this point, no license is present for the product plugin.
		if (_verbose) {
			log.info("No license available for plugin '" + pluginKey + "'");
		}

		return false;
	}

	// ==========================================================================
	@Override
	public boolean validateLicense() {
		return this.validateLicense(true);
	}

	// ==========================================================================
	@Override
	public boolean validateLicense(final boolean _verbose) {

		final Option<PluginLicense> license = pluginLicenseManager.getLicense();
		// With _verbose true the validity messages are logged twice, once inside checkLicense and
		// once by the return expression; with false, checkLicense still logs them once.
		checkLicense(license, _verbose);
		return isValidLicense(license, _verbose);

	}

	// ==========================================================================
	@Override
	public boolean isLicenseSetup() {

		final Option<PluginLicense> license = pluginLicenseManager.getLicense();

		return license.isDefined();

	}

	// ==========================================================================
	@Override
	public String getPluginKey() {
		return pluginKey;
	}

	// ==========================================================================
	@Override
	public PluginLicense getPluginLicense() {
		final Option<PluginLicense> mayBeLicense = pluginLicenseManager.getLicense();
		// Unlike the other queries, this calls get() without checking isDefined first, so callers
		// should confirm a licence exists, for example through isLicenseSetup.
		final PluginLicense pluginLicense = mayBeLicense.get();
		return pluginLicense;
	}

	// ==========================================================================
	@Override
	public final boolean isValidEvaluationLicense() {

		boolean isValidEvaluationLicense = false;

		final Option<PluginLicense> license = pluginLicenseManager.getLicense();
		if (license.isDefined()) {
			final PluginLicense pluginLicense = license.get();
			if (pluginLicense.isValid()) {
				// True only when a licence is present, valid and flagged as evaluation; an invalid
				// evaluation licence yields false.
				isValidEvaluationLicense = pluginLicense.isEvaluation();
			}
		}

		return isValidEvaluationLicense;

	}

	// ==========================================================================
	@Override
	public String getLicenseDetails() {

		final Option<PluginLicense> license = pluginLicenseManager.getLicense();
		String licenseDetails;

		if (license.isDefined()) {
			licenseDetails = license.get().getDescription();
		} else {
			// Without a licence, the plugin key stands in for the description.
			licenseDetails = pluginLicenseManager.getPluginKey();
		}

		return licenseDetails;

	}

}

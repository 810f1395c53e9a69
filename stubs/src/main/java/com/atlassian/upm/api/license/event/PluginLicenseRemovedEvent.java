// Stand-in for UPM's event of a plug-in licence that was removed.
package com.atlassian.upm.api.license.event;

public class PluginLicenseRemovedEvent {
}

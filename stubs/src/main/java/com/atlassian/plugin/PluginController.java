// Stand-in for the plug-in system's controller: handed to the licence checker, which calls nothing on it.
package com.atlassian.plugin;

public class PluginController {
}

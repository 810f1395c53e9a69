// Stand-in for the maker's settings management app's product accessor: handed to the plug-in, which calls nothing on it.
package com.garbelia.jira.plugin.settings;

public class ProductAccessor {
}

// Stand-in for Active Objects' table name prefix.
package com.atlassian.activeobjects.internal;

public class Prefix {

	private final String prefix;

	public Prefix(String _prefix) {
		prefix = _prefix;
	}

	public String prepend(String _name) {
		return prefix + _name;
	}
}

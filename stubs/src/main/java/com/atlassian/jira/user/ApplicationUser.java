// Stand-in for Jira's user: the host's sign-in stand-in names it.
package com.atlassian.jira.user;

public class ApplicationUser {

	private final String name;

	public ApplicationUser(String _name) {
		name = _name;
	}

	public String getKey() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}
}

// Stand-in for Jira's authentication context: the user the host signed in for the request, and the texts.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public class JiraAuthenticationContext {

	private final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<ApplicationUser>();
	private final I18nHelper i18nHelper = new I18nHelper();

	public ApplicationUser getLoggedInUser() {
		return loggedInUser.get();
	}

	public void setLoggedInUser(ApplicationUser _user) {
		loggedInUser.set(_user);
	}

	public I18nHelper getI18nHelper() {
		return i18nHelper;
	}
}

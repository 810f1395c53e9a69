// Stand-in for Jira's global permissions: the administrators are the users named in the setting jira.sysadmins.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Arrays;

public class GlobalPermissionManager {

	public boolean hasPermission(GlobalPermissionKey _key, ApplicationUser _user) {
		return _user != null && Arrays.asList(System.getProperty("jira.sysadmins", "").split(",")).contains(_user.getKey());
	}
}

/*
 * Looks up the current user through the authentication context and checks global permissions. A
 * missing login or a failed permission check becomes a NotAuthorisedWebException carrying a
 * localised ErrorCollection. Both assert-permission methods call assertUserLogin first, so an
 * anonymous caller fails on the login check before any permission is tested. A user they return is
 * therefore never null. Messages come from the I18nHelper, which is fetched from the context on
 * each call.
 */
package com.garbelia.jira.rest;

import com.garbelia.jira.rest.exceptions.NotAuthorisedWebException;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import javax.annotation.Nullable;

public class ResourcesHelper {
    private final JiraAuthenticationContext authContext;
    private final GlobalPermissionManager globalPermissionManager;

    public ResourcesHelper(JiraAuthenticationContext authContext, GlobalPermissionManager globalPermissionManager) {
        this.authContext = authContext;
        this.globalPermissionManager = globalPermissionManager;
    }

    public I18nHelper getI18nBean() {
        return authContext.getI18nHelper();
    }

    /**
     * Passes the user straight to the permission manager; ADMINISTER and SYSTEM_ADMIN are separate
     * keys, each tested by its own method.
     */
    public boolean isAdministrator(@Nullable ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    public boolean isSystemAdministrator(@Nullable ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
    }

    public ApplicationUser assertUserLogin() {
        ApplicationUser user = authContext.getLoggedInUser();
        if (user == null) {
            // The login message takes no arguments because there is no user to name.
            ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alkdbc.errors.login.required"));
            throw new NotAuthorisedWebException(errors);
        }
        return user;
    }

    public ApplicationUser assertAdministrator() {
        ApplicationUser loggedApplicationUser = assertUserLogin();
        if (!isAdministrator(loggedApplicationUser)) {
            // The message gets the user's key and display name as its two arguments, in that
            // order.
            ErrorCollection errors = ErrorCollection.of(
                    getI18nBean().getText("alkdbc.errors.administrator.required",
                                                loggedApplicationUser.getKey(),
                                                loggedApplicationUser.getDisplayName()));
            throw new NotAuthorisedWebException(errors);
        }
        return loggedApplicationUser;
    }

    public ApplicationUser assertSystemAdministrator() {
        ApplicationUser loggedApplicationUser = assertUserLogin();
        // Tests SYSTEM_ADMIN instead of ADMINISTER; otherwise the failure path matches
        // assertAdministrator.
        if (!isSystemAdministrator(loggedApplicationUser)) {
            ErrorCollection errors = ErrorCollection.of(
                    getI18nBean().getText("alkdbc.errors.administrator.required",
                                                loggedApplicationUser.getKey(),
                                                loggedApplicationUser.getDisplayName()));
            throw new NotAuthorisedWebException(errors);
        }
        return loggedApplicationUser;
    }

}

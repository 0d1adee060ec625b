/*
 * Writes dependencies straight into AuthActivity's pridarelEnv and permissions fields; each method
 * sets one field, independently of the other.
 */
package fi.pridarel.ruutu2.views.auth;

import fk.BaseAnalyticsTracker;

import app.permission.PermissionChecker;

/** Sets the injected fields of AuthActivity */
public final class AuthActivityFieldInjector {
    public static void injectAuthRepository(AuthActivity instance, BaseAnalyticsTracker repository) {
        instance.pridarelEnv = repository;
    }

    public static void injectUserSession(AuthActivity instance, PermissionChecker permissions) {
        instance.permissions = permissions;
    }
}

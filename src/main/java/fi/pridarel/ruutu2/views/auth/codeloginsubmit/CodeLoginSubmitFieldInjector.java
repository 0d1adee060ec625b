/*
 * Writes CodeLoginSubmitActivity's authenticationRepository and reAuthenticationProvider fields
 * directly, one per static method; the two calls are independent, and both fields must be visible
 * to this package.
 */
package fi.pridarel.ruutu2.views.auth.codeloginsubmit;

import app.auth.DefaultAuthService;

import fi.pridarel.core.authentication.AuthenticationHelper;

/** Sets the injected fields of CodeLoginSubmitActivity */
public final class CodeLoginSubmitFieldInjector {
    public static void injectSubmitter(CodeLoginSubmitActivity instance, DefaultAuthService repository) {
        instance.authenticationRepository = repository;
    }

    public static void injectAuthSession(CodeLoginSubmitActivity instance, AuthenticationHelper session) {
        instance.reAuthenticationProvider = session;
    }
}

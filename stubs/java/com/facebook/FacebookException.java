/* Stand-in for the Facebook Android SDK (not served): sign-in with Facebook is not available. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}

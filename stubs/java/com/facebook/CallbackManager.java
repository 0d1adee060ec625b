/* Stand-in for the Facebook Android SDK (not served): sign-in with Facebook is not available. */
package com.facebook;

public interface CallbackManager {
    final class Factory {
        public static CallbackManager create() { return new CallbackManager() {}; }
    }
}

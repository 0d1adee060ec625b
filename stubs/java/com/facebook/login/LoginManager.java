/* Stand-in for the Facebook Android SDK (not served): sign-in with Facebook is not available. */
package com.facebook.login;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static LoginManager getInstance() { return INSTANCE; }

    public void logOut() {}

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) { callbacks.remove(callbackManager); }

    /** Every sign-in fails: the registered callback gets onError. */
    public void logInWithReadPermissions(Activity activity, CallbackManager callbackManager, Collection<String> permissions) {
        // onError fires synchronously inside this call. The SDK reports the result later, through
        // CallbackManager.onActivityResult.
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback != null) callback.onError(new FacebookException("Facebook sign-in is not available"));
    }
}

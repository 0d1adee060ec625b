/* Stand-in for the Facebook Android SDK (not served): sign-in with Facebook is not available. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}

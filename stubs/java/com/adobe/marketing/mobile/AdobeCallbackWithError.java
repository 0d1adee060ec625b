// Stand-in for the Adobe Experience Platform Mobile SDK (core, not served): AdobeCallbackWithError.
package com.adobe.marketing.mobile;

public interface AdobeCallbackWithError<T> extends AdobeCallback<T> {
    void fail(AdobeError error);
}

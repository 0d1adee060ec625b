// Stand-in for the Adobe Experience Platform Mobile SDK (core, not served): AdobeError.
package com.adobe.marketing.mobile;

public final class AdobeError {
    private final String errorName;

    AdobeError(String errorName) {
        this.errorName = errorName;
    }

    public String getErrorName() {
        return errorName;
    }
}

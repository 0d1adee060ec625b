// Stand-in for the Adobe Experience Platform Mobile SDK (edgeconsent, not served): Consent.
package com.adobe.marketing.mobile.edge.consent;

import java.util.Map;

public final class Consent {
    private Consent() {
    }

    public static void registerExtension() {
    }

    public static void update(Map<String, Object> newConsents) {
    }
}

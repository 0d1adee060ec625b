// Stand-in for the Adobe Experience Platform Mobile SDK (edgeidentity, not served): Identity. Holds this install's identities in memory; the
// Experience Cloud ID is made up once per process.
package com.adobe.marketing.mobile.edge.identity;

import com.adobe.marketing.mobile.AdobeCallback;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Identity {
    private static final String ECID = UUID.randomUUID().toString();
    private static final IdentityMap identities = new IdentityMap();

    private Identity() {
    }

    public static void registerExtension() {
    }

    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        callback.call(ECID);
    }

    public static synchronized void getIdentities(AdobeCallback<IdentityMap> callback) {
        IdentityMap copy = new IdentityMap();
        for (Map.Entry<String, List<IdentityItem>> e : identities.items.entrySet()) {
            for (IdentityItem item : e.getValue()) copy.addItem(item, e.getKey());
        }
        callback.call(copy);
    }

    public static synchronized void updateIdentities(IdentityMap map) {
        for (Map.Entry<String, List<IdentityItem>> e : map.items.entrySet()) {
            for (IdentityItem item : e.getValue()) identities.addItem(item, e.getKey());
        }
    }

    public static synchronized void removeIdentity(IdentityItem item, String namespace) {
        List<IdentityItem> list = identities.items.get(namespace);
        if (list != null) list.remove(item);
    }
}

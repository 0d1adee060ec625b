// Stand-in for the Adobe Experience Platform Mobile SDK (edgeidentity, not served): IdentityMap.
package com.adobe.marketing.mobile.edge.identity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IdentityMap {
    final Map<String, List<IdentityItem>> items = new HashMap<>();

    /**
     * Keeps duplicate ids and empty values; the SDK replaces or ignores them.
     */
    public void addItem(IdentityItem item, String namespace) {
        List<IdentityItem> list = items.get(namespace);
        if (list == null) items.put(namespace, list = new ArrayList<>());
        list.add(item);
    }

    public List<IdentityItem> getIdentityItemsForNamespace(String namespace) {
        List<IdentityItem> list = items.get(namespace);
        return list == null ? new ArrayList<IdentityItem>() : new ArrayList<>(list);
    }
}

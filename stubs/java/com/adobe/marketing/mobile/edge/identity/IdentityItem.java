// Stand-in for the Adobe Experience Platform Mobile SDK (edgeidentity, not served): IdentityItem.
package com.adobe.marketing.mobile.edge.identity;

public final class IdentityItem {
    private final String id;

    public IdentityItem(String id, AuthenticatedState authenticatedState, boolean primary) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

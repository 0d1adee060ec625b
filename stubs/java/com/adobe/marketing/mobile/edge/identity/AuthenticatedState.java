// Stand-in for the Adobe Experience Platform Mobile SDK (edgeidentity, not served): AuthenticatedState.
package com.adobe.marketing.mobile.edge.identity;

public enum AuthenticatedState {
    AUTHENTICATED
}

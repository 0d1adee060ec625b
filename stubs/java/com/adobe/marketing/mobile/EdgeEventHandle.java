// Stand-in for the Adobe Experience Platform Mobile SDK (edge, not served): EdgeEventHandle.
package com.adobe.marketing.mobile;

import java.util.List;
import java.util.Map;

public final class EdgeEventHandle {
    private final List<Map<String, Object>> payload;

    EdgeEventHandle(List<Map<String, Object>> payload) {
        this.payload = payload;
    }

    public List<Map<String, Object>> getPayload() {
        return payload;
    }
}

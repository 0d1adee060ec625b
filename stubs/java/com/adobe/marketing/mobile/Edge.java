// Stand-in for the Adobe Experience Platform Mobile SDK (edge, not served): Edge. Events go nowhere and come back with no handles.
package com.adobe.marketing.mobile;

import java.util.Collections;

public final class Edge {
    private Edge() {
    }

    public static void registerExtension() {
    }

    public static void sendEvent(ExperienceEvent experienceEvent, EdgeCallback callback) {
        if (callback != null) callback.onComplete(Collections.<EdgeEventHandle>emptyList());
    }
}

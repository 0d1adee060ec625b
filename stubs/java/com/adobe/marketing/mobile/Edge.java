// Stand-in for the Adobe Experience Platform Mobile SDK (edge, not served): Edge. It keeps the events it is sent in memory, in place of
// the Edge Network, and answers each with no handles.
package com.adobe.marketing.mobile;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Edge {
    private static final List<ExperienceEvent> sent = new CopyOnWriteArrayList<>();

    private Edge() {
    }

    public static void registerExtension() {
    }

    public static void sendEvent(ExperienceEvent experienceEvent, EdgeCallback callback) {
        sent.add(experienceEvent);
        if (callback != null) callback.onComplete(Collections.<EdgeEventHandle>emptyList());
    }

    /** The events sent in this process, oldest first. */
    public static List<ExperienceEvent> sentEvents() {
        return sent;
    }
}

/*
 * A static registry that keeps one AnalyticsDispatcher per shutdown token, created on the first
 * get for that token with the stored application context. setContext has to run before that first
 * get, or the dispatcher is built while applicationContext is still null.
 */
package net.torvaria.emp;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class manages all dispatcher instances and creates them one per key
 */

class AnalyticsDispatcherSource {

    private static Context applicationContext;
    private final static ConcurrentHashMap<String, AnalyticsDispatcher> dispatchers = new ConcurrentHashMap<>();

    public static void setContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls for one token create a single dispatcher. The
     * client is only used on creation; later calls return the existing dispatcher whatever client
     * they pass.
     */
    public static synchronized AnalyticsDispatcher get(String shutdownToken, EMPClient client) {
        AnalyticsDispatcher dispatcher = dispatchers.get(shutdownToken);
        if (dispatcher == null) {
            dispatcher = new AnalyticsDispatcher(client, applicationContext);
            dispatchers.put(shutdownToken, dispatcher);
        }
        return dispatcher;
    }

    public static void remove(String shutdownToken) {
        // Only drops the map entry. The dispatcher and its sender are not stopped here.
        dispatchers.remove(shutdownToken);
    }

    public static void removeAll() {
        dispatchers.clear();
    }
}

package com.zallavex.spns.client.android;

import java.util.List;

/**
 * The inbox manager posts both callbacks to the main looper, so they run on the UI thread;
 * newItems may hold items that are not stored.
 */
public interface SPNSInboxItemDownloadListener {

    /**
     * Called when new inbox items are available.
     *
     * @param newItems New inbox items downloaded from the server.
     * @param allItems All inbox items downloaded so far.
     */
    void onInboxItemsAvailable(List<SPNSInboxItem> newItems,
                                   List<SPNSInboxItem> allItems);

    /**
     * Called in case of failure.
     *
     * @param error The error cause of the failure.
     */
    void onInboxItemsDownloadFailure(Throwable error);

}

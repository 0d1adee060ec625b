/*
 * Keeps the device's stored inbox in step with the server, with the list held through
 * SPNSPreferences. Every read goes through a purge of expired items first, so callers see only
 * live entries. A download runs as a background task on the SPNS engine; retained new items are
 * appended to the stored list and saved before the listener is called on the main thread. Items
 * are matched by request ID through SPNSInboxItem.equals, and each item's downloaded content lives
 * under a name equal to its request ID in the app's files directory, which is removed whenever the
 * item is removed, expires or the inbox is cleared.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation to the SPNSInboxManager interface.
 * Communicates with the SPNS service in the background
 * and helps to keep the local inbox up-to-date.
 */
class SPNSInboxManagerEngine implements SPNSInboxManager {

    private Context context;
    private SPNSPreferences preferences;

    /**
     * Creates a new instance from this class.
     *
     * @param context   The application context
     */
    SPNSInboxManagerEngine(Context context, SPNSPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        // Purging here means stored items already past their expiry are dropped before any other
        // method of this instance runs.
        removeExpiredItems();
    }

    @Override
    public void downloadInbox(final SPNSInboxItemDownloadListener listener) {

        removeExpiredItems();

        SPNSDownloadInboxTask downloadInboxTask = new SPNSDownloadInboxTask(context, preferences);
        SPNSEngine spnsEngine = null;
        try {
            // On a configuration failure the error is logged and reported to the listener.
            spnsEngine = SPNSEngineFactory.getInstance().getEngine(context.getApplicationContext());
        } catch (final SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
            if (listener != null) {
                // Listener callbacks are always posted to the main looper, so UI code can run in
                // them whichever thread reported the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInboxItemsDownloadFailure(e);
                    }
                });
            }
            return;
        }
        spnsEngine.executeTask(downloadInboxTask, new SPNSListener<List<SPNSInboxItem>>() {
            @Override
            public void onSuccess(final List<SPNSInboxItem> newItems) {

                // getDownloadedInbox reloads the list from preferences and purges expired entries,
                // so the merge builds on the current stored state.
                List<SPNSInboxItem> receivedMessages = getDownloadedInbox();

                // Appends into receivedMessages in place; items without the retain flag still
                // reach the listener through newItems but are never saved.
                collectItemsToSaveFromResponse(newItems, receivedMessages);

                saveNewInboxItems(receivedMessages);

                if (listener == null) {
                    return;
                }

                // allItems is the saved list, including the retained new items, while newItems is
                // the server response as received.
                final List<SPNSInboxItem> allItems = receivedMessages;

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInboxItemsAvailable(newItems, allItems);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable error) {
                if (listener == null) {
                    return;
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInboxItemsDownloadFailure(error);
                    }
                });
            }
        });
    }

    @Override
    public List<SPNSInboxItem> getDownloadedInbox() {
        removeExpiredItems();
        return preferences.getInboxItems();
    }

    @Override
    public void markInboxItemAsRead(SPNSInboxItem inboxItem, boolean read) {
        // The caller's object is changed first, then updateStoredItems writes it over the stored
        // copy with the same request ID.
        inboxItem.setRead(read);
        updateStoredItems(inboxItem);
    }

    @Override
    public void markInboxItemToKeepForever(SPNSInboxItem inboxItem, boolean keepForever) {
        inboxItem.setKeepForever(keepForever);
        updateStoredItems(inboxItem);
    }

    @Override
    public int getUnreadInboxItemsCount() {
        removeExpiredItems();
        int count = 0;

        List<SPNSInboxItem> messages = getDownloadedInbox();
        if (messages.isEmpty()) {
            return count;
        }

        // Example: three stored items, one of them read, gives a count of 2.
        for (SPNSInboxItem message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void removeInboxItem(SPNSInboxItem inboxItem) {
        List<SPNSInboxItem> downloadedInbox = getDownloadedInbox();
        // remove matches by request ID, so any instance with the same ID removes the stored one;
        // content is deleted and the list saved only when a match was found.
        boolean removed = downloadedInbox.remove(inboxItem);
        if (removed) {
            deleteFile(inboxItem);
            saveNewInboxItems(downloadedInbox);
        }
    }

    @Override
    public void clearInbox() {
        List<SPNSInboxItem> downloadedInbox = getDownloadedInbox();
        for (SPNSInboxItem inboxItem : downloadedInbox) {
            deleteFile(inboxItem);
        }

        // Each item's content is deleted before the stored list is replaced with an empty one.
        preferences.setInboxItems(Collections.<SPNSInboxItem>emptyList());
    }

    private void collectItemsToSaveFromResponse(List<SPNSInboxItem> newItems, List<SPNSInboxItem> saved) {
        // A null or empty response leaves the saved list unchanged.
        if (newItems == null || newItems.isEmpty()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "There is no new inbox message.");
            }
            return;
        }

        for (SPNSInboxItem message : newItems) {
            if (!message.isRetain()) {
                // no retaining; do not save the message.
                continue;
            }

            saved.add(message);
        }
    }

    private void updateStoredItems(SPNSInboxItem inboxItem) {
        List<SPNSInboxItem> cachedItems = getDownloadedInbox();

        int index = cachedItems.indexOf(inboxItem);
        // Not found means the item is not stored, for example it expired or was never retained;
        // nothing is saved in that case.
        if (index == -1) {
            // not found
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Cannot find item in cached items.");
            }
            return;
        }

        // The caller's instance replaces the stored copy, so all of its fields are written, not
        // only the flag just changed.
        cachedItems.set(index, inboxItem);
        saveNewInboxItems(cachedItems);
    }

    private void saveNewInboxItems(List<SPNSInboxItem> messages) {
        preferences.setInboxItems(messages);
    }

    private void removeExpiredItems() {
        List<SPNSInboxItem> messages = preferences.getInboxItems();
        if (messages.isEmpty()) {
            return;
        }

        boolean requiresSaving = false;
        Iterator<SPNSInboxItem> iterator = messages.iterator();
        while (iterator.hasNext()) {
            SPNSInboxItem message = iterator.next();
            // An item is dropped only when keepForever is false and its expiry is earlier than
            // now; for example, an expiry of yesterday is removed, but the same item marked keep
            // forever stays.
            if (!message.isKeepForever() && message.getExpiry().before(new Date())) {
                // Removing through the iterator is needed because removing from the list inside
                // the loop would break the iteration.
                iterator.remove();
                deleteFile(message);
                requiresSaving = true;
            }
        }

        // Preferences are written only when at least one item was removed.
        if (requiresSaving) {
            saveNewInboxItems(messages);
        }
    }

    private void deleteFile(SPNSInboxItem inboxItem) {
        // The name is the decimal request ID, for example 42 gives "42", the same name the
        // download task unpacks into and the web view checks.
        String requestId = String.valueOf(inboxItem.getRequestId());
        context.deleteFile(requestId);
    }

}

package com.zallavex.spns.client.android;

import java.util.List;

/**
 * Inbox manager to handle received inbox messages.
 */
public interface SPNSInboxManager {

    /**
     * Downloads inbox items from the server and returns them through the listener.
     * The downloaded items are saved to the device as well.
     *
     * @param listener {@link SPNSInboxItemDownloadListener} to return the result of the download.
     */
    void downloadInbox(SPNSInboxItemDownloadListener listener);

    /**
     * Returns the currently downloaded items from the device.
     *
     * @return The currently downloaded items from the device.
     */
    List<SPNSInboxItem> getDownloadedInbox();

    /**
     * Marks an inbox item as read by the user.
     *
     * @param inboxItem Inbox item to be modified.
     * @param read      True if the item should be marked as read, false otherwise.
     */
    void markInboxItemAsRead(SPNSInboxItem inboxItem, boolean read);

    /**
     * Marks an inbox item to be kept forever in the device.
     *
     * @param inboxItem     Inbox item to be modified.
     * @param keepForever   True if the item should be kept forever, false otherwise.
     */
    void markInboxItemToKeepForever(SPNSInboxItem inboxItem, boolean keepForever);

    /**
     * Returns the number of unread inbox items.
     *
     * @return The number of unread inbox items.
     */
    int getUnreadInboxItemsCount();

    /**
     * Removes a particular item from the inbox.
     *
     * @param inboxItem The item that should be removed.
     */
    void removeInboxItem(SPNSInboxItem inboxItem);

    /**
     * Removes all the inbox items,
     * and the content of their associated zip files
     * from the device.
     */
    void clearInbox();

}

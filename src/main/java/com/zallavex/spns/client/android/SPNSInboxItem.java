package com.zallavex.spns.client.android;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Model class for the inbox item.
 */
public class SPNSInboxItem implements Serializable {

    /**
     * Fixed so serialized items keep deserializing after compatible field changes; changing it
     * makes older stored items unreadable.
     */
    private static final long serialVersionUID = 1251979338868423680L;

    /**
     * The item's identity: equals and hashCode use only this value, and its decimal form names
     * both the unpacked content directory and the file deleted on removal.
     */
    private long requestId;
    private Date timestamp;
    /**
     * Items not kept forever are dropped once this is before the current time, so it must be
     * non-null for them.
     */
    private Date expiry;
    private String title;
    private String text;
    private URL iconUrl;
    /**
     * Source of the zip download; when null, the download call throws before any connection is
     * opened.
     */
    private URL zipUrl;
    /**
     * Loaded in the web view only when no unpacked content exists under the request ID.
     */
    private URL extractedUrl;
    private SPNSInboxItemFormat format;
    private boolean popup;
    /**
     * When false, the item is reported to the listener as new but never written to the stored
     * inbox.
     */
    private boolean retain;
    /**
     * Exempts the item from expiry removal; removeInboxItem and clearInbox still remove it.
     */
    private boolean keepForever;
    /**
     * Items with this false are the ones counted by getUnreadInboxItemsCount.
     */
    private boolean read;
    private SPNSInboxItemPriority priority;
    /**
     * Values are Serializable so that the whole item can be serialized.
     */
    private Map<String, Serializable> extra;

    /**
     * Gets the request ID.
     *
     * @return The request ID.
     */
    public long getRequestId() {
        return requestId;
    }

    /**
     * Sets the request ID for the message.
     *
     * @param requestId The request ID for the message.
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * Gets the timestamp of the inbox message.
     *
     * @return The timestamp of the inbox message.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp of the inbox message.
     *
     * @param timestamp The timestamp of the inbox message.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gets the expiry time of the inbox message.
     *
     * @return The expiry time of the inbox message.
     */
    public Date getExpiry() {
        return expiry;
    }

    /**
     * Sets the expiry time of the inbox message.
     *
     * @param expiry The expiry time of the inbox message.
     */
    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    /**
     * Gets the title of the inbox message.
     *
     * @return The title of the message.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of the message.
     *
     * @param title The title of the message.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the text of the message.
     *
     * @return The text of the message.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text of the message.
     *
     * @param text The text of the message.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the URL from where the icon can be downloaded.
     *
     * @return The URL from where the icon can be downloaded.
     */
    public URL getIconUrl() {
        return iconUrl;
    }

    /**
     * Sets the URL from where the icon can be downloaded.
     *
     * @param iconUrl The URL from where the icon can be downloaded.
     */
    public void setIconUrl(URL iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Gets the URL from where to download the inbox message.
     *
     * @return The URL from where to download the inbox message.
     */
    public URL getZipUrl() {
        return zipUrl;
    }

    /**
     * Sets the URL from where to download the inbox message.
     *
     * @param zipUrl The URL from where to download the inbox message.
     */
    public void setZipUrl(URL zipUrl) {
        this.zipUrl = zipUrl;
    }

    /**
     * Gets the extracted URL.
     *
     * @return The extracted URL.
     */
    public URL getExtractedUrl() {
        return extractedUrl;
    }

    /**
     * Sets the extracted URL.
     *
     * @param extractedUrl The extracted URL.
     */
    public void setExtractedUrl(URL extractedUrl) {
        this.extractedUrl = extractedUrl;
    }

    /**
     * Format of the inbox message.
     *
     * @return The format of the inbox message.
     */
    public SPNSInboxItemFormat getFormat() {
        return format;
    }

    /**
     * Sets the format of the inbox message.
     *
     * @param format The format of the inbox message.
     */
    public void setFormat(SPNSInboxItemFormat format) {
        this.format = format;
    }

    /**
     * Returns true if the message should be shown to user directly.
     *
     * @return True if the message should be shown to user directly, false otherwise.
     */
    public boolean isPopup() {
        return popup;
    }

    /**
     * Sets the flag of the message if it should be shown to user directly.
     *
     * @param popup True if the message should be shown to user directly, false otherwise.
     */
    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    /**
     * Returns true if the message should be saved.
     *
     * @return True if the message should be saved, false otherwise.
     */
    public boolean isRetain() {
        return retain;
    }

    /**
     * Sets the flag about if the message should be saved to the inbox.
     *
     * @param retain True if the message should be saved, false otherwise.
     */
    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    /**
     * Returns true if the message should be kept forever in the inbox.
     *
     * @return True if the message should be kept forever in the inbox, false otherwise.
     */
    public boolean isKeepForever() {
        return keepForever;
    }

    /**
     * Sets the flag that the message should be kept forever in the inbox.
     *
     * @param keepForever True if the message should be kept forever in the inbox, false otherwise.
     */
    public void setKeepForever(boolean keepForever) {
        this.keepForever = keepForever;
    }

    /**
     * Returns true if the message has been read by the user.
     *
     * @return True if the message has been read by the user, false otherwise.
     */
    public boolean isRead() {
        return read;
    }

    /**
     * Sets the flag about if the message has been read by the user.
     *
     * @param read True if the message has been read by the user, false otherwise.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the priority of the inbox message.
     *
     * @return The priority of the inbox message.
     */
    public SPNSInboxItemPriority getPriority() {
        return priority;
    }

    /**
     * Sets the priority of the inbox message.
     *
     * @param priority The priority of the inbox message.
     */
    public void setPriority(SPNSInboxItemPriority priority) {
        this.priority = priority;
    }

    /**
     * Gets the extra message as name-value pairs.
     *
     * @return The extra message as name-value pairs.
     */
    public Map<String, Serializable> getExtra() {
        return extra;
    }

    /**
     * Sets the extra message as name-value pairs.
     *
     * @param extra The extra message as name-value pairs.
     */
    public void setExtra(Map<String, Serializable> extra) {
        this.extra = extra;
    }

    /**
     * Items are equal when their request IDs match, whatever their other fields hold; list remove
     * and indexOf on the stored inbox rely on this to find a changed copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SPNSInboxItem)) return false;

        SPNSInboxItem that = (SPNSInboxItem) o;

        if (requestId != that.getRequestId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Hashes only the request ID, matching equals. Example: requestId 5 gives 31 * 17 + 5 =
        // 532.
        result = 31 * result + Long.valueOf(requestId).hashCode();
        return result;
    }
}

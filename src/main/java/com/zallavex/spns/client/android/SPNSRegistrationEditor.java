package com.zallavex.spns.client.android;

import java.util.Set;

/**
 * A compound operation performer for registration changes. You can use this class to set multiple settings then perform a single API call
 * (instead of calling the API for every single change). The changes are persisted in internal storage at {@link #commit()} and are synchronized
 * with SPNS as soon as possible.
 */
public interface SPNSRegistrationEditor {
	/**
     * Enables push messages on the device.
     * @return This instance of {@link SPNSRegistrationEditor}.
     */
	SPNSRegistrationEditor enablePush();
	
	/**
     * Disables push messages on the device.
     * @return This instance of {@link SPNSRegistrationEditor}.
     */
	SPNSRegistrationEditor disablePush();
	
	/**
     * Registers a tag for the device. Use tags to categorize your devices (for example in teams, clubs, vehicle brand, etc.).
     * The maximum length of tags is 191 characters.
     * @param tag The tag to add to the device.
     * @return This instance of {@link SPNSRegistrationEditor}.
     * @throws SPNSTagNameTooLongException Thrown when the specified tag name is too long.
     */
	SPNSRegistrationEditor addTag(String tag) throws SPNSTagNameTooLongException;
	
	/**
     * Unregisters the specified tag.
     * @param tag The tag to remove from device.
     * @return This instance of {@link SPNSRegistrationEditor}.
     */
	SPNSRegistrationEditor removeTag(String tag);
	
	/**
     * Replaces all tags on the device.
     * @param tags The tags to apply to the device.
     * @return This instance of {@link SPNSRegistrationEditor}.
     * @throws SPNSTagNameTooLongException Thrown when any of the specified tags is too long.
     */
	SPNSRegistrationEditor setTags(Set<String> tags) throws SPNSTagNameTooLongException;
	
	/**
     * Commits the changes. Equivalent to calling {@link #commit(SPNSTaskListener)} with a <code>null</code> listener.
     * @see #commit(SPNSTaskListener)
     */
	void commit();
	
	/**
     * The changes are committed to the internal storage synchronously. The evaluated changes are then sent to SPNS servers
     * (if there are any).
     * @param listener The {@link SPNSTaskListener} to notify when the synchronization task is done.
     * @see #commit()
     */
	void commit(SPNSTaskListener listener);
}

/*
 * Supplies a group of batched events together with a send timestamp.
 */
package net.torvaria.emp;

import org.json.JSONException;

public interface EventReference {
    BatchedEvent[] getEvents() throws JSONException;
    Long getSendTimestamp();
}

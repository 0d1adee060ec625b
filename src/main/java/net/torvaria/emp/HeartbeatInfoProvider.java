/*
 * Callback that adds its own fields to an event being built.
 */
package net.torvaria.emp;

public interface HeartbeatInfoProvider {
	void addHeartbeatInfo(BatchedEvent event);
}

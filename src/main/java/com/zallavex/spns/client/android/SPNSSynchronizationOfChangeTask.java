package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a request for synchronization with SPNS servers due to data changes. The request is able to
 * safely bracket multiple changes and submit them with a single call.
 */
class SPNSSynchronizationOfChangeTask extends SPNSSynchronizationTask {	
	private final boolean changesRequireFullSync;
	private final Set<String> addedTags;
	private final Set<String> removedTags;
	
	SPNSSynchronizationOfChangeTask(
			Context context,
			SPNSPreferences preferences,
			boolean newPushEnabled,
			Set<String> newTags,
			SPNSQuietTime newQuietTime) {
		super(context, preferences);
		
		// If no settings have been changed or changes revert back to previous settings, then no synchronization is needed at all.
		final boolean previousPushEnabled = preferences.isPushEnabled();
		final Set<String> previousTags = preferences.getTags();
		final SPNSQuietTime previousQuietTime = preferences.getQuietTime();
		
		// addedTags holds tags stored in preferences but missing from the argument set;
		// removedTags holds the reverse.
		this.addedTags = difference(previousTags, newTags);
		this.removedTags = difference(newTags, previousTags);
		
		// Note that the call to .equals of SPNSQuietTime is not invoked if one of them is null.
		this.changesRequireFullSync =
				previousPushEnabled != newPushEnabled ||
				(previousQuietTime == null ^ newQuietTime == null) ||
				(previousQuietTime != null && !previousQuietTime.equals(newQuietTime)) ||
                // If we have more than one tag change then do a full sync
				addedTags.size() + removedTags.size() > 1;
	}
	
	@Override
	boolean shouldPerformSynchronization(SPNSPreferences preferences) {
		if (super.shouldPerformSynchronization(preferences)) {
			return true;
		}

		// A push change, any quiet-time difference, or two or more tag changes force a full sync.
		// For example, adding one tag and removing another counts as 2.
		if (this.changesRequireFullSync) {
			return true;
		}
		
		final Set<String> tagsAdded = this.addedTags;
		final Set<String> tagsRemoved = this.removedTags;
		// A single tag added or removed still triggers synchronization, just not a full one.
		if (!tagsAdded.isEmpty() || !tagsRemoved.isEmpty()) {
			return true;
		}
		
		return false;
	}

	@Override
	SPNSApiCall<?> getNoActionApiCall(final Context context, final SPNSPreferences preferences) {
		// No ping fallback: when nothing changed, this task makes no call.
		return null;
	}
	
	private static <T> Set<T> difference(final Set<T> left, final Set<T> right) {
		// Works on a copy so neither input set is modified.
		final Set<T> result = new HashSet<T>(left);
		result.removeAll(right);
		return result;
	}

	@Override
	protected String getName() {
		return "Synchronization due to data changes";
	}
}

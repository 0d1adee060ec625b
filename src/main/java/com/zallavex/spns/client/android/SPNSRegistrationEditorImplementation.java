package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The default implementation of the {@link SPNSRegistrationEditor} interface.
 */
class SPNSRegistrationEditorImplementation implements SPNSRegistrationEditor {

    private final SPNSEngine engine;
    private final SPNSPreferences preferences;
    private final Context context;
	
	private Boolean pushEnabled; // If null, skipped
	private final Set<String> tagsToAdd = new HashSet<String>();
    private final Set<String> tagsToRemove = new HashSet<String>();
    private Set<String> tagsToSet; // If null, skipped
	
	/**
     * Creates a new instance of {@link SPNSRegistrationEditorImplementation}.
     */
	SPNSRegistrationEditorImplementation(SPNSEngine engine) {
        this.engine = engine;
        this.preferences = engine.getPreferences();
        this.context = engine.getContext();
	}

	@Override
	public SPNSRegistrationEditorImplementation enablePush() {
		this.pushEnabled = true;
		return this;
	}

	@Override
	public SPNSRegistrationEditorImplementation disablePush() {
		this.pushEnabled = false;
		return this;	
	}

	@Override
	public SPNSRegistrationEditorImplementation addTag(String tag) throws SPNSTagNameTooLongException {
		// A null tag is logged and ignored rather than rejected.
		if (tag == null) {
			warn("The tag is null, not adding");
		} else {
			// Validation comes before any change, so a tag that is too long leaves the pending
			// sets untouched.
			validateTag(tag);
			// Taking the tag out of the other set makes the last add or remove call for it the one
			// that counts.
			if (tagsToRemove.contains(tag)) {
				tagsToRemove.remove(tag);
			}
			tagsToAdd.add(tag);
		}
		return this;
	}

	@Override
	public SPNSRegistrationEditorImplementation removeTag(String tag) {
		if (tag == null) {
			warn("The tag is null, not removing");
		} else {
			// Removal does not check length, so any non-null tag can be queued for removal.
			if (tagsToAdd.contains(tag)) {
				tagsToAdd.remove(tag);
			}
			tagsToRemove.add(tag);
		}
		return this;
	}

	@Override
	public SPNSRegistrationEditorImplementation setTags(Set<String> tags) throws SPNSTagNameTooLongException {
		if (tags == null) {
			warn("The tags argument is null, not replacing");
		} else {
			// Every tag is checked first. One bad tag throws before anything is cleared, so
			// earlier pending changes survive.
			for (final String tag : tags) {
				validateTag(tag);
			}
			// If setTags has been called then other operations should be cleared, they don't make sense since we're explicitly
			// replacing the original set and not mutating it from previous call to commit()
			tagsToAdd.clear();
			tagsToRemove.clear();
			// Copied so later changes to the caller's set do not affect the commit.
			tagsToSet = new HashSet<String>(tags);
		}
		return this;
	}

	@Override
	public void commit() {
		commit(null);
	}

	/**
	 * Old values are read and new ones written while holding the lock on preferences, so commits
	 * that lock the same object cannot interleave. The old values go to the task, which compares
	 * them with what was just saved.
	 */
	@Override
	public void commit(SPNSTaskListener listener) {
		// Keep the previous push, tags and quiet time so the synchronization task can detect what has changed.
        final boolean pushEnabled;
        final Set<String> initialTags;
        final SPNSQuietTime quietTime;
        synchronized (preferences) {
	        pushEnabled = preferences.isPushEnabled();
	        initialTags = preferences.getTags();
	        quietTime = preferences.getQuietTime();
	        
	        if (this.pushEnabled != null) {
	        	debug("Persisting change: ", this.pushEnabled ? "enabling push" : "disabling push");
	    		preferences.setPushEnabled(this.pushEnabled);
	        }
	        
	        // First set, then add to, then remove from the collection. A tag is never in both tagsToAdd and tagsToRemove,
			// the last add/remove call for a tag wins. For example:
			// setTags("abc").addTag("def").removeTag("abc").addTag("abc") -> "abc" remains
			// setTags("abc").addTag("def").addTag("abc").removeTag("abc") -> "abc" is removed
	        final Set<String> tagsToSave;
	        if (this.tagsToSet != null) {
	        	debug("Persisting change: ", "setting tags", this.tagsToSet);
	        	tagsToSave = this.tagsToSet;
	        } else {
	        	// Copied so the set returned by preferences is not mutated in place.
	        	tagsToSave = new HashSet<String>(preferences.getTags());
	        }
	        
	        if (!this.tagsToAdd.isEmpty()) {
	        	debug("Persisting change: ", "adding tags", this.tagsToAdd);
	        	tagsToSave.addAll(this.tagsToAdd);
	        }
	        
	        if (!this.tagsToRemove.isEmpty()) {
	        	debug("Persisting change: ", "removing tags", this.tagsToRemove);
	        	tagsToSave.removeAll(this.tagsToRemove);
	        }
	        // Tags are saved even when unchanged; the task decides whether anything must be sent.
	        preferences.setTags(tagsToSave);
	        
	        final SPNSSynchronizationOfChangeTask task  = new SPNSSynchronizationOfChangeTask(this.context, preferences, pushEnabled, initialTags, quietTime);
	        // The task is built after saving because its constructor reads the stored values as
	        // the current state.
	        this.engine.executeTask(task, listener);
		}
	}
	
	static void validateTag(final String tag) throws SPNSTagNameTooLongException {	    
		// At most 191 characters, so exactly 191 is allowed.
		if (tag.length() > 191) {
			throw new SPNSTagNameTooLongException(tag, 191);
		}
	}

	private static void warn(String text) {
		if (SPNSLog.LOG_ENABLED) {
			Log.w("SPNS", text);	
		}
	}
	
	private static void debug(String prefix, String text, Collection<String> items) {
        if (SPNSLog.LOG_ENABLED) {
        	final StringBuilder message = new StringBuilder();
        	message.append(prefix);
        	message.append(text);
        	// Items are joined with ", " after a colon. A null or empty collection logs only the
        	// prefix and text.
        	if (items != null && !items.isEmpty()) {
        		message.append(": ");
        		final Iterator<String> iterator = items.iterator();
        		message.append(iterator.next());
        		while (iterator.hasNext()) {
        			message.append(", ");
        			message.append(iterator.next());
        		}
        	}
    		Log.d("SPNS", message.toString());	
        }
    }
	
	private static void debug(String prefix, String text) {
		debug(prefix, text, null);
	}
}

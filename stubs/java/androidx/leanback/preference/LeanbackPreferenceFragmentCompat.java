package androidx.leanback.preference;

import androidx.preference.PreferenceFragmentCompat;

/** Stand-in for androidx.leanback:leanback-preference (not served): a preference screen of a LeanbackSettingsFragmentCompat. */
public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
}

/*
 * Hosts the Leanback debug settings flow. The top level opens as a DebugSettingsScreenFragment
 * with a null key, and each tapped preference screen opens a new one keyed by that screen's key.
 * Returning true from onPreferenceStartScreen marks the step as handled here.
 */
package fi.pridarel.ruutu2.tvviews.settings.debug

import androidx.preference.DialogPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.thirdpresence.ruutu.R
import debugscreens.DebugSettingsScreenFragment
import androidx.leanback.preference.LeanbackSettingsFragmentCompat as BasePreferenceFragment

class TvDebuggingSettingsFragment : BasePreferenceFragment(), DialogPreference.TargetFragment {

    // region Settings callback
    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean {
        // Instantiate settings screen fragment.
        val resourceKey = pref.key
        val settings_screen = DebugSettingsScreenFragment.newInstance(resourceKey)
        startPreferenceFragment(settings_screen)
        return true
    }

    /**
     * Preferences that name a fragment are not handled here, and false reports that to the caller.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        return false
    }
    // endregion

    // region Initial screen
    override fun onPreferenceStartInitialScreen() {
        // Initiate the topmost settings fragment.
        val settings_screen = DebugSettingsScreenFragment.newInstance(null)
        startPreferenceFragment(settings_screen)
    }
    // endregion

    // region Preference finder
    override fun <T : Preference> findPreference(key: CharSequence): T? {
        // Lookups go to the screen currently in the settings container, which is what dialog
        // preferences need; an empty container makes the cast throw.
        val preferenceFragment =
            childFragmentManager.findFragmentById(R.id.settings_preference_fragment_container)

        // Find the Preference through the current settings screen.
        return (preferenceFragment as PreferenceFragmentCompat).findPreference(key)
    }
    // endregion

}

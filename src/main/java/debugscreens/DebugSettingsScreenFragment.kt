package debugscreens

import android.os.Bundle
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import com.thirdpresence.ruutu.R

/** One screen of the TV debug settings, rooted at the given preference key (null: the top screen). */
class DebugSettingsScreenFragment : LeanbackPreferenceFragmentCompat() {
    companion object {
        fun newInstance(rootKey: String?) = DebugSettingsScreenFragment().apply {
            arguments = Bundle().apply { putString(ARG_PREFERENCE_ROOT, rootKey) }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.tv_debug_preferences, rootKey)
    }
}

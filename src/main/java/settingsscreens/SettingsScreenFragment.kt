package settingsscreens

import android.os.Bundle
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import com.thirdpresence.ruutu.R

/** One screen of the TV settings, rooted at the given preference key (null: the top screen). */
class SettingsScreenFragment : LeanbackPreferenceFragmentCompat() {
    companion object {
        fun newInstance(rootKey: String?) = SettingsScreenFragment().apply {
            arguments = Bundle().apply { putString(ARG_PREFERENCE_ROOT, rootKey) }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.tv_preferences, rootKey)
    }
}

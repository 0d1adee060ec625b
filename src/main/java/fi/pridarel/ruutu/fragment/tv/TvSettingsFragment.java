/*
 * Hosts the TV settings in a Leanback settings fragment. The outer fragment builds
 * SettingsPreferenceFragment instances from R.xml.tv_preferences, with a null root for the first
 * screen or a PreferenceScreen key for a sub-screen, and the inner fragment reads those arguments
 * back in onCreatePreferences. The inner fragment keeps the targeting opt-out checkbox, its
 * explanation text and TargetingOptOut in step, and shows the bundled open source licenses in a
 * dialog.
 */
package fi.pridarel.ruutu.fragment.tv;

import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v17.preference.LeanbackSettingsFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.thirdpresence.ruutu.R;

import fi.pridarel.common.privacy.targeting.TargetingOptOut;
import fi.pridarel.ruutu.ErrorBus;
import fi.pridarel.ruutu.ErrorEvent;
import fi.pridarel.ruutu.activities.OpenSourceLicenseActivity;
import fi.pridarel.ruutu.fragment.CytetorPlayer;

import java.io.IOException;

public class TvSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    private static final String TAG = CytetorPlayer.class.getSimpleName();

    @Override
    public void onPreferenceStartInitialScreen() {
        a(createPreferenceFragment(null));
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        a(createPreferenceFragment(pref.getKey()));
        return true;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // The child container must hold a PreferenceFragment; if it is empty, f is null and the
        // lookup throws.
        PreferenceFragment f = (PreferenceFragment) getChildFragmentManager().findFragmentById(R.id.settings_preference_fragment_container);
        return f.findPreference(key);
    }

    /**
     * Both arguments are read back in SettingsPreferenceFragment.onCreatePreferences, where a null
     * root picks the top-level branch.
     */
    private PreferenceFragment createPreferenceFragment(String root) {
        PreferenceFragment f = new TvSettingsFragment.SettingsPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", R.xml.tv_preferences);
        args.putString("root", root);
        f.setArguments(args);
        return f;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returns false, so fragment start requests are not reported as handled here.
        return false;
    }

    public static class SettingsPreferenceFragment extends android.support.v17.preference.d {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A missing "root" argument reads as null, meaning the top-level screen.
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            if (root == null) {
                // Load the preferences
                b(prefResId);
                // The checkbox and explanation start from the stored opt-out value so they match
                // it when the screen opens.
                boolean enabled = TargetingOptOut.INSTANCE.isOptedOut(getActivity());
                updateExplanation(enabled);
                ((CheckBoxPreference) findPreference("targeting_opt_out_switch")).setChecked(enabled);
                // The version summary is a fixed string, not read from the package.
                findPreference("settings_version").setSummary("36 (186)");
            } else {
                // Sub-screens load only the subtree under the key, without the opt-out setup
                // above.
                setPreferencesFromResource(prefResId, root);
            }
        }

        private void updateExplanation(boolean enabled) {
            Preference explanation = findPreference("targeting_opt_out_explanation");
            // enabled means opted out; that case shows the TV opt-in explanation, and otherwise
            // the opt-out explanation.
            if (enabled) {
                explanation.setSummary(R.string.tv_settings_opt_in_explanation);
            } else {
                explanation.setSummary(R.string.settings_opt_out_explanation);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if ("targeting_opt_out_switch".equals(preference.getKey())) {
                // The current checked state drives both the explanation and the stored opt-out,
                // keeping them in step.
                boolean optOut = ((CheckBoxPreference) preference).isChecked();
                updateExplanation(optOut);
                TargetingOptOut.INSTANCE.setOptedOut(getActivity(), optOut);
            } else if ("opensource_licenses".equals(preference.getKey())) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.settings_opensource_licenses_header)
                            .setMessage(OpenSourceLicenseActivity.readLicenses(getActivity().getAssets()))
                            .setPositiveButton(R.string.close, null)
                            .create()
                            .show();
                } catch (IOException e) {
                    // If reading the licenses fails, no dialog appears and the error goes to
                    // ErrorBus.appErrors.
                    ErrorBus.appErrors.onNext(new ErrorEvent("Failed to show opensource licenses", e));
                }
            }
            // Handled keys and all others still reach the base handler.
            return super.onPreferenceTreeClick(preference);
        }
    }


}

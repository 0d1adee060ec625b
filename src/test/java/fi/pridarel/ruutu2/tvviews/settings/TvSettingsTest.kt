/*
 * Checks that tapping a nested preference screen in the TV settings replaces the inner settings
 * container with a SettingsScreenFragment for that screen and records exactly one back-stack
 * entry. The activity hosts TvSettingsFragment, and that fragment's child fragment manager owns
 * the preference container, so both lookups go through it.
 */
package fi.pridarel.ruutu2.tvviews.settings

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceScreen
import com.thirdpresence.ruutu.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settingsscreens.SettingsScreenFragment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TvSettingsTest {
    @Test
    fun nestedScreenOpensOnTheBackStackRootedAtItsKey() {
        val activity = Robolectric.buildActivity(TvSettingsActivity::class.java).setup().get()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as TvSettingsFragment
        val top = settings.childFragmentManager.findFragmentById(R.id.settings_preference_fragment_container) as SettingsScreenFragment
        top.findPreference<PreferenceScreen>("opensource")!!.performClick()
        // The click's fragment transaction is queued on the main looper. Idling runs it before the
        // container is read again.
        shadowOf(Looper.getMainLooper()).idle()

        val shown = settings.childFragmentManager.findFragmentById(R.id.settings_preference_fragment_container) as SettingsScreenFragment
        assertEquals("opensource", shown.preferenceScreen.key)
        assertEquals(1, settings.childFragmentManager.backStackEntryCount)
    }
}

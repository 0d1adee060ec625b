package fi.pridarel.ruutu2.views.profilemenu

import android.content.Context
import app.consent.PreferenceFlagsHolder
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The video compatibility mode setting, kept with the app's preference flags. */
class ThemeSettingsProvider(private val context: Context) {
    private val changes = BehaviorSubject.createDefault(PreferenceFlagsHolder.isVideoCompatible(context))
    val darkModeFlow: Observable<Boolean> = changes.hide()

    fun setDarkMode(enabled: Boolean) {
        PreferenceFlagsHolder.setVideoCompatibility(context, enabled)
        changes.onNext(enabled)
    }

    /** Emits the stored value again, so a switch flipped on screen goes back to what was saved. */
    fun resetDarkMode() = changes.onNext(PreferenceFlagsHolder.isVideoCompatible(context))
}

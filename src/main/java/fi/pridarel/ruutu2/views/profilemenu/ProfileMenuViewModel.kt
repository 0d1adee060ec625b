/*
 * Exposes profile menu data as RxJava streams read from the account, app options, push
 * notifications and theme settings, and forwards the menu's actions: mode changes go to
 * ThemeSettingsProvider and logout runs the use case in the scope the caller gives.
 */
package fi.pridarel.ruutu2.views.profilemenu

import androidx.lifecycle.ViewModel
import fi.pridarel.authentication.domain.usecase.LogOutUseCase
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.common.notifications.MessagesState
import fk.BaseAnalyticsTracker
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The profile menu's login state, account email, app version and unread-notification count; the video compatibility mode. */
class ProfileMenuViewModel(
    pridarelEnv: BaseAnalyticsTracker,
    private val themeSettingsProvider: ThemeSettingsProvider,
    private val logOutUseCase: LogOutUseCase,
    private val scope: CoroutineScope,
    notificationHandler: DeviceRegistration,
) : ViewModel() {
    val isUserLoggedIn: Observable<Boolean> = pridarelEnv.getAccount().observeLoggedIn()
    val email: Observable<String> = pridarelEnv.getAccount().latestBriveRiaToken().map { it.email }
    /**
     * Read once at construction, so this emits a single value.
     */
    val buildVersion: Observable<String> = Observable.just(pridarelEnv.getOptions().versionName)
    /**
     * Only a MessagesLoaded state is counted; any other state counts as 0.
     */
    val notificationBadge: Observable<String> = notificationHandler.pushNotifications.notificationsStream().map { state ->
        val unread = (state as? MessagesState.MessagesLoaded)?.items?.count { it.status == "UNREAD" } ?: 0
        // Two items with status "UNREAD" give "2"; none give an empty string.
        if (unread > 0) unread.toString() else ""
    }

    /** The video compatibility mode. */
    val darkModeFlow: Observable<Boolean> = themeSettingsProvider.darkModeFlow

    fun setDarkMode(enabled: Boolean) = themeSettingsProvider.setDarkMode(enabled)

    /** On the dialog's dismissal: the switch shows the saved mode again. */
    fun disableDarkMode() = themeSettingsProvider.resetDarkMode()

    fun logOut() {
        // Runs in the injected scope rather than viewModelScope, so the logout's lifetime follows
        // that scope, not this view model.
        scope.launch { logOutUseCase() }
    }
}

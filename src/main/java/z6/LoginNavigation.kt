package z6

import android.os.Bundle
import authrepo.AuthRepository
import io.reactivex.Observable
import mediaapi.AuthorizedRepository
import reactive.CurrentValue
import y6.LoginPresentation

/** The login screens a login flow moves between; the tag names their back-stack entry. */
enum class LoginScreen {
    CODE_LOGIN, LOGIN;

    fun tag() = name
}

/** A screen hosting login fragments, as they reach it. */
interface LoginView {
    fun getGatlingApi(): AuthorizedRepository
    fun observeLoginPresentations(): Observable<LoginPresentation>
    fun getAuthRepository(): AuthRepository
    fun getNavigationState(): NavigationState
}

/** Where a login flow is: its path of screens, with an event for every move. */
class NavigationState {
    class Event(private val destination: LoginScreen?, private val message: String) {
        fun destination() = destination
        fun message() = message
    }

    private val path = ArrayList<LoginScreen>()
    private val events = CurrentValue.of(Event(null, "start"))

    fun events() = events

    fun navigate(screen: LoginScreen) {
        path += screen
        events.value = Event(screen, "navigate")
    }

    fun popNavigation() {
        if (path.isNotEmpty()) path.removeAt(path.size - 1)
        events.value = Event(path.lastOrNull(), "back")
    }

    fun saveState() = Bundle().apply { putStringArrayList("login_navigation", ArrayList(path.map { it.name })) }

    fun restoreState(bundle: Bundle) {
        path.clear()
        bundle.getStringArrayList("login_navigation")?.mapTo(path) { LoginScreen.valueOf(it) }
    }
}

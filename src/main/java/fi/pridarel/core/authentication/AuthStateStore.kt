package fi.pridarel.core.authentication

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.consent.PreferenceFlagsHolder
import fi.pridarel.core.briveria.BriveRiaToken
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The login state: reads go to the stored session, and every change is also pushed to observers.
 */
class AuthStateStore(private val session: AuthSession, private val context: Context) {
    private val changes = BehaviorSubject.createDefault(session.load())

    val status: AuthenticationStatus
        get() = session.load()

    /** Logged in while a user token is stored. */
    val isLoggedIn: Boolean
        get() = status.fenravoToken.isNotEmpty()

    /** The OVP token. */
    val briveRiaToken: BriveRiaToken
        get() = status.briveRiaToken

    /** The user token. */
    val sessionToken: FenravoToken
        get() = status.fenravoToken

    val shogunId: String
        get() = status.shogunId ?: ""

    val isNotificationsEnabled: Boolean
        get() = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun observeLoggedIn(): Observable<Boolean> =
        changes.map { it.fenravoToken.isNotEmpty() }.distinctUntilChanged()

    fun latestBriveRiaToken(): Observable<BriveRiaToken> =
        changes.map { it.briveRiaToken }.distinctUntilChanged()

    fun getUserRole(): Observable<String> = changes.map { it.briveRiaToken.userRole }.distinctUntilChanged()

    fun observeShogunId(): Observable<String> = changes.map { it.shogunId ?: "" }.distinctUntilChanged()

    /** Whether the stored consent grants ad tracking (purpose 1), read again on each login change. */
    fun observeConsent(): Observable<Boolean> = changes.map { PreferenceFlagsHolder.isPurpose1Consented(context) }

    fun update(status: AuthenticationStatus) {
        session.save(status)
        changes.onNext(status)
    }

    fun logOut() {
        session.clear()
        changes.onNext(AuthenticationStatus.empty)
    }
}

/*
 * Decides whether content may play by obtaining and refreshing a per-device token through
 * DeviceTokenApi, and publishes a notice about blocked playback. checkPlaybackAccess is the entry
 * point: offline it answers from a stored flag, logged-out users are granted, and otherwise it
 * takes the latest account token once and either fetches a new device token, refreshes the cached
 * one, or grants access without a request. Every network answer passes through mapToAccessResult,
 * which stores or clears the cached token and its fetch time and turns errors into Denied.
 * observeMessages emits notices built from a stored timestamp and the cached token's message.
 */
package playback

import android.content.Context
import com.google.gson.Gson
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.OVPTokenRetrievalResult
import fi.pridarel.core.authentication.getValidOVPToken
import fi.pridarel.player2.deviceapi.DeviceTokenResponse
import fk.BaseAnalyticsTracker
import io.reactivex.Observable
import io.reactivex.Single
import kotlin.Function0 as ValueProvider
import io.reactivex.subjects.BehaviorSubject as a_2
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.joda.time.Instant
import retrofit2.HttpException
import vk.R

/**
 * env supplies login state, the device id and the OVP token source; pridarelEnv supplies the
 * account token whose watch limit can force a refresh.
 */
public class PlaybackRightsManager(
    private val deviceApi: DeviceTokenApi,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val env: BaseAnalyticsTracker,
    private val userAgent: String,
    private val networkAvailable: ValueProvider<Boolean>,
    private val gson: Gson,
    sharedPrefsName: String,
    context: Context,
    private val pridarelEnv: BaseAnalyticsTracker
) {

    companion object {
        /**
         * A notice is marked for display while fewer than 20 minutes have passed since the stored
         * timestamp.
         */
        private const val SHOW_DELAYED_MESSAGE_THRESHOLD_MINUTES = 20L
        private const val SHOW_DELAYED_MESSAGE_TIMESTAMP_KEY = "showDelayedMessageTimestampKey"
        /**
         * Fallback renewal period of 300 seconds, used when the token carries no renewalPeriod.
         */
        private const val TOKEN_RENEWAL_PERIOD_MINUTES = 5L
        private const val UNKNOWN_ERROR = "unknown_error"
        private const val PLAYBACK_ALLOWED = "playback_allowed"
        private const val CONTENT_CONSUMPTION_LIMIT_EXCEEDED = "content_consumption_limit_exceeded"
    }

    /**
     * Holds only the delayed-message timestamp; the consumption-limit flag lives in the separate
     * "playbackRights" file.
     */
    private val sharedPreferences = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)

    private var deviceTokenResponse: DeviceTokenResponse? = null
    /**
     * Milliseconds at which the cached token was stored, or 0 when there is none.
     */
    private var lastTokenTime: Long = 0
    private val showMessageSubject: a_2<PlaybackBlockedMessage> = a_2.create()
    private val renewalPeriodSeconds = TimeUnit.MINUTES.toSeconds(TOKEN_RENEWAL_PERIOD_MINUTES)
    private val defaultMessage = context.getString(R.string.listening_message_default)
    private val playbackPrefs = context.getSharedPreferences("playbackRights", Context.MODE_PRIVATE)

    /**
     * Each subscription pushes a freshly built notice into the BehaviorSubject, which current
     * subscribers receive and which the subject keeps as its latest value.
     */
    public fun observeMessages(): Observable<PlaybackBlockedMessage> = showMessageSubject.doOnSubscribe { _ ->
        showMessageSubject.onNext(buildDelayedMessage())
    }

    public fun clearDelayedMessage() {
        // With -1, which is also the default when nothing is stored, the elapsed time far exceeds
        // 20 minutes, so the built notice has showMessage false.
        saveDelayedMessageTime(-1L)
    }

    public fun checkPlaybackAccess(
        contentId: String,
        contentType: ContentType,
        isNewContent: Boolean
    ): Observable<out PlaybackAccessResult> {
        // The stored flag is true only after an online check was denied for the consumption limit;
        // true maps to Denied with that reason, while false or absent grants.
        if (!networkAvailable.invoke()) {
            val allowed = playbackPrefs.getBoolean(PLAYBACK_ALLOWED, false)
            return Observable.just(
                if (allowed)
                    PlaybackAccessResult.Denied(CONTENT_CONSUMPTION_LIMIT_EXCEEDED)
                else
                    PlaybackAccessResult.Granted
            )
        }
        if (!env.getAccount().isLoggedIn) {
            return Observable.just(PlaybackAccessResult.Granted)
        } else {
            // Snapshot taken at call time, so the decision below uses this token even if the cache
            // changes before subscription.
            val currentDeviceToken = deviceTokenResponse
            // take(1) uses only the current account token, so the chain completes after a single
            // decision.
            return pridarelEnv.getAccount().latestBriveRiaToken().take(1)
                    .switchMap { token ->
                        val result: Single<PlaybackAccessResult> =
                            if (currentDeviceToken?.token == null || isNewContent || isTokenExpired(currentDeviceToken)) {
                                fetchDeviceToken(contentId, contentType)
                            } else if (isRenewalDue(currentDeviceToken) || token.userWithWatchLimit()) {
                                requestTokenForBearer(currentDeviceToken.token!!)
                            } else {
                                Single.just<PlaybackAccessResult>(PlaybackAccessResult.Granted)
                            }
                        result.toObservable()
                    }
                    .doOnNext { accessResult ->
                        playbackPrefs.edit()
                            .putBoolean(
                                PLAYBACK_ALLOWED,
                                accessResult is PlaybackAccessResult.Denied &&
                                        accessResult.message == CONTENT_CONSUMPTION_LIMIT_EXCEEDED
                            )
                            .commit()
                    }
        }
    }

    private fun fetchDeviceToken(
        contentId: String,
        @Suppress("UNUSED_PARAMETER") contentType: ContentType
    ): Single<PlaybackAccessResult> {
        // Any non-Valid OVP result becomes an IOException, which mapToAccessResult reports as
        // Denied with unknown_error.
        return getValidOVPToken(reAuthenticationProvider, env)
            .flatMap {
                if (it is OVPTokenRetrievalResult.Valid) {
                    deviceApi.requestToken(
                        authToken = it.token.asBearerToken(),
                        contentId = contentId,
                        deviceId = env.getOptions().deviceId,
                        deviceName = userAgent
                    )
                } else {
                    Single.error<DeviceTokenResponse>(IOException("Failed to get a valid ovp token"))
                }
            }
            .mapToAccessResult()
    }

    private fun requestTokenForBearer(deviceToken: String) =
            deviceApi.refreshToken("Bearer $deviceToken").mapToAccessResult()

    /**
     * Errors never reach the caller: each one clears the cached token, so the next check fetches
     * anew, and becomes Denied. A 403 whose body parses yields its type, for example
     * content_consumption_limit_exceeded, which checkPlaybackAccess then stores as the offline
     * flag; anything else yields unknown_error.
     */
    private fun <T> Single<T>.mapToAccessResult(): Single<PlaybackAccessResult> =
            this.map { it as DeviceTokenResponse }
                    .doOnSuccess { setDeviceToken(it) }
                    .doOnError { setDeviceToken(null) }
                    .map<PlaybackAccessResult> { PlaybackAccessResult.Granted }
                    .onErrorResumeNext {
                        if (it is HttpException && it.code() == 403) {
                            val errorBody = DeviceTokenResponse.parseError(it, gson)
                            val errorType = errorBody?.type ?: UNKNOWN_ERROR
                            Single.just(PlaybackAccessResult.Denied(errorType))
                        } else {
                            Single.just(PlaybackAccessResult.Denied(UNKNOWN_ERROR))
                        }
                    }

    private fun setDeviceToken(deviceToken: DeviceTokenResponse?) {
        this.deviceTokenResponse = deviceToken
        // The fetch time is the local moment of success, not the token's issue time.
        this.lastTokenTime = if (deviceToken != null) Instant.now().millis else 0
    }

    private fun isTokenExpired(deviceToken: DeviceTokenResponse): Boolean {
        // exp is in seconds and is compared with the current time in seconds; a missing exp counts
        // as expired and forces a fetch.
        val exp = deviceToken.decodedToken?.payload?.exp ?: return true
        val todayInSeconds = Instant.now().millis / 1000
        return exp < todayInSeconds
    }

    private fun isRenewalDue(deviceToken: DeviceTokenResponse): Boolean {
        val renewalPeriod = deviceToken.decodedToken?.payload?.renewalPeriod
                ?: renewalPeriodSeconds
        val nowInSeconds = Instant.now().millis / 1000
        // Example: a token stored at 1,000,000 ms gives 1000 s, and with the 300-second default
        // the renewal is due once the time passes 1300 s.
        val timeForNextRenewal = lastTokenTime / 1000 + renewalPeriod
        return nowInSeconds > timeForNextRenewal
    }

    private fun saveDelayedMessageTime(time: Long) {
        sharedPreferences.edit().putLong(SHOW_DELAYED_MESSAGE_TIMESTAMP_KEY, time).apply()
    }

    private fun getDelayedMessageTime(): Long {
        return sharedPreferences.getLong(SHOW_DELAYED_MESSAGE_TIMESTAMP_KEY, -1)
    }

    private fun buildDelayedMessage(): PlaybackBlockedMessage {
        val lastCheckMillis = getDelayedMessageTime()
        val now = Instant.now().millis
        val passed = now - lastCheckMillis
        // Example: a timestamp stored 10 minutes ago gives 600,000 ms, below the 1,200,000 ms
        // threshold, so showMessage is true.
        val thresholdPassed = passed >= TimeUnit.MINUTES.toMillis(SHOW_DELAYED_MESSAGE_THRESHOLD_MINUTES)
        return buildMessageData(!thresholdPassed)
    }

    private fun buildMessageData(showMessage: Boolean): PlaybackBlockedMessage =
            PlaybackBlockedMessage(showMessage, deviceTokenResponse?.message ?: defaultMessage)

}

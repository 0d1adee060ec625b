/*
 * Keeps the latest push token and its type, and posts a RegisterBody to TNT whenever
 * setPushCredentials is called or, after start, whenever the user id changes. Each successful
 * registration then makes the preferences manager reload. The inbox repository is started by start
 * and fed incoming messages by handleMessage. createAnalyticsContext builds the consent, device
 * and identity context that goes into the registration body and is also available to other
 * callers.
 */
package fi.pridarel.ruutu2.common.notifications

import analytics.AnalyticsSource
import android.os.Build
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.notifications.domain.AnalyticsConsents
import fi.pridarel.notifications.domain.AnalyticsContext
import fi.pridarel.notifications.domain.AnalyticsDevice
import fi.pridarel.notifications.domain.AnalyticsIdentity
import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.notifications.domain.RegisterBody
import fk.BaseAnalyticsTracker
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import tnt.TntApi

/**
 * The device at TNT: registers its push token (again when the user changes), holds the inbox
 * ([pushNotifications]) and the notification preferences ([preferencesManager]).
 */
class DeviceRegistration(
    private val pridarelEnv: BaseAnalyticsTracker,
    private val tntApi: TntApi,
    reAuthenticationProvider: AuthenticationHelper,
) {
    private val disposables = CompositeDisposable()
    /**
     * Null until setPushCredentials runs, so a user change before a token arrives does not
     * register anything.
     */
    private var pushCredentials: Pair<String, String>? = null

    /**
     * The inbox gets its own CompositeDisposable, separate from the one holding this class's
     * subscriptions.
     */
    val pushNotifications = NotificationsRepository(pridarelEnv, reAuthenticationProvider, tntApi, CompositeDisposable())
    /**
     * The device id is passed as a lambda, so each preferences request reads the current options
     * value.
     */
    val preferencesManager = PreferencesManager(tntApi) { pridarelEnv.getOptions().deviceId }

    fun start() {
        pushNotifications.start()
        // skip(1) drops the first id the stream emits, so only later user changes trigger a
        // registration.
        disposables.add(
            pridarelEnv.getAccount().observeShogunId().skip(1)
                .subscribe({ register() }, { err -> Timber.e(err, "User stream failed") })
        )
    }

    /** Registers the device with its push token; [type] is the token's id type. */
    fun setPushCredentials(token: String, type: String) {
        // The new token replaces any earlier one, and later user changes re-register with this
        // pair.
        pushCredentials = token to type
        register()
    }

    fun handleMessage(messageEnvelope: MessageEnvelope) {
        pushNotifications.addMessage(messageEnvelope)
    }

    fun createAnalyticsContext(source: AnalyticsSource): AnalyticsContext {
        val options = pridarelEnv.getOptions()
        // Maps each permission to 1 or 0; for example, granted location access gives sppd = 1.
        fun flag(on: Boolean) = if (on) 1 else 0
        return AnalyticsContext(
            consents = AnalyticsConsents(
                sppd = flag(options.hasLocationAccess),
                spcx = flag(options.hasNotificationAccess),
                spad = flag(options.isStorageAccessGranted),
                spma = flag(options.hasMicAccess),
                spam = flag(options.hasCameraAccess),
            ),
            device = AnalyticsDevice(options.platformName, options.versionName, Build.VERSION.RELEASE ?: "", options.deviceType),
            identity = AnalyticsIdentity(options.deviceId),
            refer = source.refer,
        )
    }

    private fun register() {
        // Returns without a request while no token has been set.
        val (token, type) = pushCredentials ?: return
        // The user id and options are read at call time, so a registration triggered by a user
        // change sends the new user's id.
        val body = RegisterBody(
            user_id = pridarelEnv.getAccount().shogunId,
            token = token,
            profile = PROFILE,
            device_id = pridarelEnv.getOptions().deviceId,
            platform = pridarelEnv.getOptions().platformName,
            id_type = type,
            consumer_service = APP_NAME,
            analytics_context = createAnalyticsContext(AnalyticsSource.DEVICE_REGISTRATION),
        )
        // The request runs on the io scheduler with no observeOn, so both callbacks, including the
        // preferences fetch, run off the main thread.
        disposables.add(
            tntApi.registerDevice(APP_NAME, body)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        Timber.i("Device registered for push notifications")
                        // Preferences are fetched only after a successful registration, because
                        // the device must be known to TNT first.
                        preferencesManager.fetchPreferences()
                    },
                    { err -> Timber.e(err, "Failed to register device for push notifications") }
                )
        )
    }

    /**
     * PreferencesManager also uses these values, as the app name in its TNT calls and as the
     * profile in its bodies.
     */
    companion object {
        const val APP_NAME = "ruutu"
        const val PROFILE = "main"
    }
}

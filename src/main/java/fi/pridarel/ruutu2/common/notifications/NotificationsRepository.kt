/*
 * Keeps the latest notification state in a CurrentValue and exposes it as a snapshot and as a
 * stream. start() must be called first: it watches login state, fetching messages on each change
 * to logged in and writing an empty loaded list on logout. Fetching and marking as read both take
 * one token, reauthenticate when it is not valid, and then call the messaging API. Their results
 * reach the state through onNotificationsLoaded or onMessagesMarkedRead. addMessage and
 * onMessagesMarkedRead only change a state that is already MessagesLoaded, and every subscription
 * is added to the injected CompositeDisposable.
 */
package fi.pridarel.ruutu2.common.notifications

import fk.BaseAnalyticsTracker
import app.auth3.ReAuthenticationResult
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.briveria.BriveRiaToken
import fi.pridarel.notifications.domain.AnalyticsContext
import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.notifications.domain.MessageReadBody
import fi.pridarel.notifications.domain.MessagesResponse
import io.reactivex.Observable as p_2
import io.reactivex.ObservableSource as s_2
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import reactive.CurrentValue
import tnt.TntApi

class NotificationsRepository(
    private val pridarelEnv: BaseAnalyticsTracker,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val tntApi: TntApi,
    private val disposables: CompositeDisposable,
) {

    /**
     * Starts as Empty and is written in this class only as Empty, Loading or MessagesLoaded; each
     * write reaches notificationsStream subscribers.
     */
    private val notifications: CurrentValue<MessagesState> = CurrentValue.of(MessagesState.Empty)

    /**
     * Fetches the notifications, reauthenticating first when the OVP token is not valid
     */
    private fun fetchNotifications() {
        // Clears the previous list at once, so subscribers do not keep showing old messages while
        // the new request runs.
        notifications.value = MessagesState.Empty

        // take(1) means only the current token is used, so each switchMap sees a single value and
        // the chain ends after one result or error.
        disposables.add(
            pridarelEnv.getAccount().latestBriveRiaToken()
                .take(1)
                .switchMap { briveRiaToken -> validOrReauthenticate(briveRiaToken) }
                .switchMap { briveRiaToken -> fetchMessages(briveRiaToken) }
                .subscribe(
                    this::onNotificationsLoaded,
                    this::onLoadError
                )
        )
    }

    /**
     * Reauthentication runs only for an invalid token; the token it returns is not checked here,
     * because fetchMessages checks it again.
     */
    private fun validOrReauthenticate(briveRiaToken: BriveRiaToken) =
        if (briveRiaToken.isValid()) {
            p_2.just(briveRiaToken)
        } else {
            reAuthenticationProvider
                .reauthenticate(ReauthenticationOptions.OVPReauthentication)
                .map(this::extractAuthToken)
                .toObservable()

        }

    private fun extractAuthToken(authenticationResult: ReAuthenticationResult) =
        authenticationResult.newAuthenticationStatus.briveRiaToken

    /**
     * A token that is still invalid after reauthentication yields Loading rather than an error,
     * which onNotificationsLoaded then logs as an authentication failure.
     */
    private fun fetchMessages(briveRiaToken: BriveRiaToken) =
        if (briveRiaToken.isValid()) {
            tntApi.getMessages(bearerToken = briveRiaToken.asBearerToken(), appName = "ruutu", campaignsType = "main")
                .map(this::toNotificationsState)
                .toObservable()
        } else {
            p_2.just(MessagesState.Loading)
        }

    private fun toNotificationsState(messagesResponse: MessagesResponse): MessagesState.MessagesLoaded =
        MessagesState.MessagesLoaded(messagesResponse.messages)

    private fun onNotificationsLoaded(newNotifications: MessagesState) {
        notifications.value = newNotifications
        if(newNotifications is MessagesState.MessagesLoaded) {
            Timber.i("Loaded ${newNotifications.items.size} notifications")
        } else {
            Timber.e("Failed to load notifications, authentication was not valid ")
        }
    }

    /**
     * Errors from the token lookup, the reauthentication or the request all land here and leave
     * the state as Loading.
     */
    private fun onLoadError(err: Throwable){
        notifications.value = MessagesState.Loading
        Timber.e(err, "Failed to load notifications ")
    }

    /**
     * distinctUntilChanged keeps repeated true values from refetching, so only the first true or a
     * change from false to true calls fetchNotifications.
     */
    private fun subscribeToLoginState(bag: CompositeDisposable) {
        bag.add(
            pridarelEnv.getAccount().observeLoggedIn().distinctUntilChanged()
                .subscribe(
                    { loggedIn -> onLoginStateChanged(loggedIn) },
                    { err -> onLoginStateError(err) },
                )
        )
    }

    private fun onLoginStateChanged(loggedIn: Boolean){
        if (loggedIn) {
            fetchNotifications()
        } else {
            // Logout becomes an empty loaded list rather than Empty, so addMessage can still
            // prepend to it.
            notifications.value = MessagesState.MessagesLoaded(emptyList())
        }
    }
    private fun onLoginStateError(err: Throwable) {
        Timber.e(err, "Failed to load notifications, loggedIn stream threw error")
    }


    /**
     * Marks the chosen campaigns as read
     */
    private fun markCampaignsAsRead(
        campaignIds: List<String>,
        analyticsContext: AnalyticsContext,
        briveRiaToken: BriveRiaToken
    ): s_2<List<MessageEnvelope>> {
            // Sends one setMessageRead request per campaign id; with an invalid token no request
            // is made, and the error goes to onMarkReadError.
            return if (briveRiaToken.isValid()) {
            val completables   = campaignIds.map { id -> tntApi.setMessageRead(
                bearerToken       = briveRiaToken.asBearerToken(),
                appName           = "ruutu",
                campaignId        = id,
                messageReadBody   = MessageReadBody(profile = "main", analytics_context = analyticsContext)
            ).toObservable() }
            // zip waits until every request has emitted once, then emits one list of results in id
            // order; one failed request fails the whole batch. With no ids, zip completes without
            // emitting, so onMessagesMarkedRead is not called.
            p_2.zip(
                completables,
            ) { responses -> responses.map { it as MessageEnvelope } }
        } else {
            p_2.error(RuntimeException("Failed to update ovp auth token"))
        }
    }

    private fun onMessagesMarkedRead(modifiedMessageEnvelopes: kotlin.collections.List<MessageEnvelope>){
        Timber.i("Messages set to read on server side.")
        val currentNotifications = currentNotifications()
        if(currentNotifications is MessagesState.MessagesLoaded) {
            // Each loaded item whose campaign_id matches a returned envelope is swapped for it,
            // keeping list order; for example, items a, b, c with b2 returned for b give a, b2, c.
            // Returned envelopes that match no item are dropped.
            val modifiedNotifications = currentNotifications.items.map {
                modifiedMessageEnvelopes.find { envelope  -> envelope.campaign_id == it.campaign_id } ?: it
            }
            notifications.value = MessagesState.MessagesLoaded(modifiedNotifications)
            Timber.i("Messages  locally set to read.")
        } else {
            Timber.e("Can't set messages to read: no notifications to modify.")
        }
    }

    private fun onMarkReadError(err: Throwable){
        Timber.e(err, "Failed to set message as read")
    }

    /**
     * Same token check as validOrReauthenticate, used by markAsRead.
     */
    private fun validOrReauthenticateForRead(briveRiaToken: BriveRiaToken) =
        if (briveRiaToken.isValid()) {
            p_2.just(briveRiaToken)
        } else {
            reAuthenticationProvider
                .reauthenticate(ReauthenticationOptions.OVPReauthentication)
                .map(this::extractAuthTokenForRead)
                .toObservable()

        }

    private fun extractAuthTokenForRead(authenticationResult: ReAuthenticationResult) =
        authenticationResult.newAuthenticationStatus.briveRiaToken



    // public functions:
    fun refresh() {
        fetchNotifications()
    }

    fun addMessage(messageEnvelope: MessageEnvelope) {
        val old = notifications.currentValue
        if (old is MessagesState.MessagesLoaded) {
            Timber.i("Adding new message to notifications")
            // Prepends without checking for duplicates; for example, [a, b] becomes [m, a, b].
            notifications.value = MessagesState.MessagesLoaded(listOf(messageEnvelope) + old.items)
        } else {
            Timber.w("Not adding new message to notifications, notifications are not loaded")
        }
    }

    fun start() {
        subscribeToLoginState(disposables)
    }

    fun currentNotifications(): MessagesState = notifications.currentValue
    /**
     * Drops consecutive states that are equal by equals, so writing the same state again emits
     * nothing.
     */
    fun notificationsStream(): p_2<MessagesState> =
        notifications.asObservable().distinctUntilChanged()


    /**
     * The local state changes only after every mark request has succeeded.
     */
    fun markAsRead(
        campaignIds: List<String>,
        analyticsContext: AnalyticsContext
    ) {
        disposables.add(
            pridarelEnv.getAccount()
                .latestBriveRiaToken()
                .take(1)
                .switchMap { briveRiaToken -> validOrReauthenticateForRead(briveRiaToken) }
                .switchMap { briveRiaToken ->  markCampaignsAsRead(campaignIds, analyticsContext, briveRiaToken) }
                .subscribe(
                    this::onMessagesMarkedRead,
                    this::onMarkReadError
                )
        )
    }
}

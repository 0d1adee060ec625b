/*
 * DefaultCmpUseCases implements CmpRepository by passing config fetching and consent saving to
 * CmpDataSource. observeCmpEvents turns the account's login state and derived auth ID into a
 * stream of SpConsentLib instances, and a new one replaces the old whenever either value changes.
 * Each instance comes from a callbackFlow that creates the lib and ties it to the activity
 * lifecycle. That flow loads the consent message on resume and disposes the lib on destroy or when
 * collection stops.
 */
package fi.pridarel.core.cmp

import fk.BaseAnalyticsTracker
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SPConsents as Consents
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow
import logging.Log2 as Log

class DefaultCmpUseCases(
    private val cmpRepository: CmpDataSource,
    private val pridarelEnv: BaseAnalyticsTracker,
) : CmpRepository {

    override suspend fun fetchConfig(): CmpConsentConfig {
        return cmpRepository.fetchConfig()
    }

    override suspend fun applyConsents(consents: Consents) {
        // The config is fetched again on every call. If the fetch fails, the exception propagates
        // and nothing is saved.
        val config = fetchConfig()
        cmpRepository.saveConsent(config, consents, pridarelEnv)
    }

    override fun observeCmpEvents(
        activity: AppCompatActivity,
        localSpClient: SpClient,
    ): Flow<SpConsentLib> {
        // distinctUntilChanged stops repeated equal login values from rebuilding the lib. Each
        // flatMapLatest cancels the previous inner flow, so a new login state or auth ID closes
        // the old callbackFlow, which disposes its lib, before a new lib is produced.
        return pridarelEnv.getAccount().observeLoggedIn().asFlow().distinctUntilChanged()
            .flatMapLatest { isLoggedIn ->
                getCmpAuthID().map { cmpAuthId ->
                    isLoggedIn to cmpAuthId
                }
            }
            .flatMapLatest { (loggedIn, cmpAuthId) ->
                Log.log("Produce SpConsentLib: $loggedIn, $cmpAuthId")
                produceSpConsentLibWithLAObserver(
                    activity, localSpClient,
                    userIsLoggedIn = loggedIn,
                    propertyName = pridarelEnv.getOptions().cmpPropertyName(),
                    authId = cmpAuthId
                )
            }
    }

    private fun getCmpAuthID(): Flow<String?> {
        return pridarelEnv.getAccount().observeShogunId().asFlow().distinctUntilChanged()
            .map { shogunId ->
                Log.log("getCmpAuthId(): CmpAuthID = $shogunId")
                // With shogunId "abc" and a configured suffix S, the auth ID is "abc" followed by
                // S. An empty shogunId gives null, which then reaches loadMessage.
                if (shogunId.isNotEmpty()) "$shogunId${pridarelEnv.getOptions().cmpAuthIdSuffix()}" else null
            }
    }

    private fun produceSpConsentLibWithLAObserver(
        activity: AppCompatActivity,
        client: SpClient,
        userIsLoggedIn: Boolean,
        propertyName: String,
        authId: String?,
    ): Flow<SpConsentLib> {
        return callbackFlow {
            // The lib is created only when the flow is collected, and again for each new
            // collection.
            val lib = cmpRepository.createView(activity, client, userIsLoggedIn, propertyName)
            Log.log("$lib is created for $activity")
            val loader = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        Log.log("$activity loadMessage called")
                        // Runs on every ON_RESUME, so the message is loaded again each time the
                        // activity returns to the foreground.
                        lib.loadMessage(authId)
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        Log.log("$activity dispose called")
                        lib.dispose()
                    }

                    else -> Log.log("$activity $event called")
                }
            }
            // A LifecycleEventObserver added to an already resumed activity receives the catch-up
            // events at once, so loadMessage runs immediately.
            activity.lifecycle.addObserver(loader)
            // Each inner flow emits exactly one lib.
            trySend(lib)
            // Dispose the lib once the flow is no longer collected
            awaitClose {
                Log.log("$lib is disposed for $activity")
                // The observer is removed before dispose so that later lifecycle events no longer
                // reach the disposed lib.
                activity.lifecycle.removeObserver(loader)
                lib.dispose()
            }
        }
    }

}

// Stands in for a cast receiver device and the Cast SDK's session handling, which need Play Services (missing under
// Robolectric): a connected session that answers the app's cast messages, its session manager and its media route.
package fi.pridarel.googlecast.casting

import android.content.Context
import android.content.IntentFilter
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status

/** Stands in for the receiver device: a connected cast session that takes the app's messages and answers through its callback. */
class ReceiverStandIn(context: Context) : CastSession(context, "cast", "session", CastOptions.Builder().build(), null, null) {
    val received = mutableListOf<JsonNode>()
    var answer: (JsonNode) -> String? = { null }
    private var callback: Cast.MessageReceivedCallback? = null
    // The SDK builds devices from discovery only; its constructor is reached by reflection.
    private val device = CastDevice::class.java.declaredConstructors.single { it.parameterCount == 19 }.apply { isAccessible = true }
        .newInstance("stand-in", "", "Stand-in receiver", "", "", 0, emptyList<Any>(), 0, 0, "", "", 0, "", null, "", false, null, null, null) as CastDevice

    override fun getCastDevice() = device

    override fun isConnected() = true

    override fun setMessageReceivedCallbacks(namespace: String, callback: Cast.MessageReceivedCallback) {
        this.callback = callback
    }

    override fun sendMessage(namespace: String, message: String): PendingResult<Status> {
        val node = ObjectMapper().readTree(message)
        received.add(node)
        answer(node)?.let { callback?.onMessageReceived(device, namespace, it) }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS)
    }
}

/** The Cast SDK's session manager holding the stand-in as its current session; ending it tells the listeners. */
class StandInSessionManager(context: Context, private val session: ReceiverStandIn) : SessionManager(null, context) {
    private val listeners = mutableListOf<SessionManagerListener<Session>>()
    override fun getCurrentSession(): Session = session
    override fun getCurrentCastSession(): CastSession = session
    override fun addSessionManagerListener(listener: SessionManagerListener<Session>) { listeners += listener }
    override fun removeSessionManagerListener(listener: SessionManagerListener<Session>) { listeners -= listener }
    override fun endCurrentSession(stopCasting: Boolean) = listeners.forEach { it.onSessionEnded(session, 0) }
}

/** The stand-in receiver as the media router sees it: one route in the cast category of the app's receiver id. */
class StandInRouteProvider(context: Context, category: String) : MediaRouteProvider(context) {
    init {
        val filter = IntentFilter().apply { addCategory(category) }
        val route = MediaRouteDescriptor.Builder("stand-in", "Stand-in receiver").addControlFilter(filter)
            .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED).setEnabled(true).build()
        descriptor = MediaRouteProviderDescriptor.Builder().addRoute(route).build()
    }
}

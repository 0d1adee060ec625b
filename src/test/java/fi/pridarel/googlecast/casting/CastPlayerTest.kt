/*
 * Runs CastPlayer under Robolectric with a ReceiverStandIn and a StandInSessionManager. Each
 * message the receiver gets is recorded in received and passed to answer, whose JSON text stands
 * for the receiver's status. connect builds the player, lets seekToStart create its cast
 * controller, puts the session manager in place through reflection, attaches the session and
 * idles. Each test then acts and calls idle so that queued callbacks run before the assertions.
 */
package fi.pridarel.googlecast.casting

import app.player2.LocalPlayback.tracker
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import app.backend.StreamException
import app.content.model.MediaRepository
import app.content.model.MccApi
import app.playback2.MediaConfiguration
import com.google.gson.Gson
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.mcc.ProgramContent
import fi.pridarel.core.opal.api.OpalApi
import fi.pridarel.core.opal.api.OpalApiRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.ContentStartTime
import player.LoadContext
import player.PlayerState
import playback.AdState
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CastPlayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var receiver: ReceiverStandIn
    private lateinit var sessions: StandInSessionManager
    private lateinit var player: CastPlayer
    /**
     * The item has only a program name and starts at offset 0, the value the session-end test
     * expects to change.
     */
    private val item = LoadContext(MediaConfiguration(ProgramContent(programName = "Uutiset")), ContentStartTime.OffsetFromStart(0))

    /** The receiver's status reply: the item at 45 s of 600 s. */
    private fun status(mediaId: String, state: String) =
        """{"type":"player-event","data":{"mediaId":"$mediaId","state":"$state","currentTime":45,"duration":600}}"""

    @Before
    fun connect() {
        // The manifest entry play-services merges into an app; the Cast SDK checks it.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply { putInt("com.google.android.gms.version", 12451000) }
        receiver = ReceiverStandIn(context)
        sessions = StandInSessionManager(context, receiver)
        // Remembers the id from the last load, so that play and pause replies name the same item.
        var mediaId = ""
        receiver.answer = {
            when (it.path("type").asText()) {
                "load" -> status(it.path("mediaId").asText().also { id -> mediaId = id }, "PLAYING")
                "play" -> status(mediaId, "PLAYING")
                "pause" -> status(mediaId, "PAUSED")
                else -> null
            }
        }
        // The player and MediaRepository each get their own tracker session. Both Retrofit clients
        // point at localhost and send nothing unless one of their methods is called.
        player = CastPlayer(context, tracker(context), OpalApiRepository(retrofit().create(OpalApi::class.java), ""),
            MediaRepository(retrofit().create(MccApi::class.java), AuthenticationHelper(), Gson(), tracker(context)), AuthenticationHelper(), null, null)
        player.seekToStart() // creates the cast layer
        // castController and sessionManager are private, so reflection reaches them. The swap has
        // to come after seekToStart has created the controller and before requestAttachSession
        // binds a session.
        val layer = CastPlayer::class.java.getDeclaredField("castController").apply { isAccessible = true }.get(player)!!
        layer.javaClass.getDeclaredField("sessionManager").apply { isAccessible = true }.set(layer, sessions)
        player.requestAttachSession() // BaseCastActivity.onResume: binds the current session
        // Runs the queued main-looper work so the attach is done before any test starts.
        idle()
    }

    @Test
    fun loadsAnItemAndReportsPlaying() {
        player.load(item)
        idle()
        assertEquals("load", receiver.received.last().path("type").asText())
        // The PLAYING reply to the load has to show up as PlayingContent, the first value
        // observePlayerState gives.
        assertEquals(PlayerState.PlayingContent, player.observePlayerState().blockingFirst())
    }

    @Test
    fun mediaButtonPausesAndResumesOnTheReceiver() {
        // The anonymous subclass sends the button's key events to this player.
        val button = object : MediaButtonReceiver() { override val controller = player }
        player.load(item)
        idle()
        // A PLAY_PAUSE press while playing sends pause. The PAUSED reply then makes the second
        // press send play.
        button.onReceive(context, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        idle()
        assertEquals("pause", receiver.received.last().path("type").asText())
        button.onReceive(context, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        idle()
        assertEquals("play", receiver.received.last().path("type").asText())
    }

    @Test
    fun endingTheSessionLeavesTheItemToResumeAtTheCastPosition() {
        player.load(item)
        idle()
        sessions.endCurrentSession(false) // the device ends the session
        idle()
        // After the session ends, isCastReady gives false.
        assertEquals(false, player.isCastReady().blockingFirst())
        // The last status reported 45 s, so the load context now starts at 45_000 ms instead of 0.
        assertEquals(ContentStartTime.OffsetFromStart(45_000), player.getLoadContext()!!.startTime)
    }

    @Test
    fun aLoadErrorReachesTheErrorStream() {
        // The load is answered with a player-error reply instead of a status.
        receiver.answer = { if (it.path("type").asText() == "load") """{"type":"player-error","message":"no stream"}""" else null }
        val errors = player.observeTracks().test()
        player.load(item)
        idle()
        // The error arrives on the observeTracks stream as a single StreamException of type
        // Casting.
        assertEquals(StreamException.ErrorType.Casting, errors.values().single().type)
    }

    @Test
    fun aPrerollAtIndexZeroIsShownAsPlaying() {
        // The load reply carries a preroll adBreak at index 0, 5 s into a 30 s break.
        receiver.answer = {
            if (it.path("type").asText() != "load") null else """{"type":"player-event","data":{"mediaId":"${it.path("mediaId").asText()}",
                "state":"PLAYING","currentTime":5,"duration":30,"adBreak":{"type":"preroll","index":0,"totalDuration":30,"playedDuration":5}}}"""
        }
        player.load(item)
        idle()
        // The preroll makes the state PlayingAd rather than PlayingContent, and the playback info
        // reports an ad of kind preroll.
        assertEquals(PlayerState.PlayingAd, player.observePlayerState().blockingFirst())
        val ad = player.observePlaybackInfo().blockingFirst()
        assertTrue(ad.isAdPlaying())
        assertEquals(AdState.Type.preroll, ad.kind)
    }

    @Test
    fun aReplyThatIsNotJsonReachesTheErrorStream() {
        // The load is answered with text that cannot be parsed as JSON.
        receiver.answer = { if (it.path("type").asText() == "load") "<html>" else null }
        val errors = player.getErrorObservable().test()
        player.load(item)
        idle()
        // The unparsable reply has to produce exactly one value on getErrorObservable.
        assertEquals(1, errors.values().size)
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a new Retrofit on each call; the two API proxies in connect come from separate
     * instances.
     */
    private fun retrofit() = Retrofit.Builder().baseUrl("http://localhost/").build()
}

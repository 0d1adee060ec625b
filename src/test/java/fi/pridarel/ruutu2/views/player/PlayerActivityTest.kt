package fi.pridarel.ruutu2.views.player

import app.player2.LocalPlayback.runUntil
import app.player2.LocalPlayback.silentWav
import app.player2.LocalPlayback.tracker
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.playback2.MediaConfiguration
import fi.pridarel.core.mcc.ProgramContent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.ContentStartTime
import player.LoadContext
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun playerScreenLoadsALocalStreamAndPlays() {
        val file = File(context.cacheDir, "tone.wav").apply { writeBytes(silentWav(seconds = 30)) }
        val loadContext = LoadContext(MediaConfiguration(ProgramContent(playlistUrl = Uri.fromFile(file).toString())), ContentStartTime.OffsetFromStart(0))
        val intent = Intent(context, PlayerActivity::class.java).putExtra("loadContext", loadContext.toBundle())
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent)
        controller.get().tracker = tracker(context)
        val activity = controller.setup().get()

        runUntil { activity.player?.player?.isPlaying == true }
    }
}

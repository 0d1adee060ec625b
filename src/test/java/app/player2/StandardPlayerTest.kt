/*
 * Plays a 30-second silent WAV from the cache directory through StandardPlayer. It checks that a
 * seek sets the seeking flag at once and later moves the ExoPlayer position. A resumeSubject
 * subscription flips a local flag that runUntil polls, so the seek is issued only after playback
 * has resumed.
 */
package app.player2

import app.player2.LocalPlayback.runUntil
import app.player2.LocalPlayback.silentWav
import app.player2.LocalPlayback.tracker
import android.app.Application
import android.content.Context
import android.net.Uri
import app.playback2.MediaConfiguration
import fi.pridarel.core.mcc.ProgramContent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import player.ContentStartTime
import player.LoadContext
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandardPlayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun playsAStreamAndASeekMovesThePosition() {
        val file = File(context.cacheDir, "tone.wav").apply { writeBytes(silentWav(seconds = 30)) }
        val player = StandardPlayer(context, DefaultPlayerInitHelper(context), tracker(context))
        var playing = false
        player.resumeSubject.subscribe { playing = true }

        player.load(LoadContext(MediaConfiguration(ProgramContent(playlistUrl = Uri.fromFile(file).toString())), ContentStartTime.OffsetFromStart(0)))
        player.stop() // StandardPlayer.stop resumes playback
        runUntil { playing }
        player.seekTo(15_000)

        // This is checked right after seekTo, before the looper runs again, so the flag has to be
        // set synchronously.
        assertTrue(player.progressState.currentValue.seeking)
        // 15_000 ms is the middle of the 30 s file, so the position can reach it.
        runUntil { player.player!!.currentPosition >= 15_000 }
    }
}

package app.player2

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import app.auth.PreferenceSessionStore
import app.backend.BackendProfiles
import app.analytics.ApiKeys
import app.logger.LoggerService
import app.playback2.MediaConfiguration
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.mcc.ProgramContent
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import fk.BaseAnalyticsTracker
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.ContentStartTime
import player.LoadContext
import retrofit2.Retrofit
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandardPlayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun playsAStreamAndASeekMovesThePosition() {
        val file = File(context.cacheDir, "tone.wav").apply { writeBytes(silentWav(seconds = 30)) }
        val player = StandardPlayer(context, DefaultPlayerInitHelper(context), tracker())
        var playing = false
        player.resumeSubject.subscribe { playing = true }

        player.load(LoadContext(MediaConfiguration(ProgramContent(playlistUrl = Uri.fromFile(file).toString())), ContentStartTime.OffsetFromStart(0)))
        player.stop() // StandardPlayer.stop resumes playback
        runUntil { playing }
        player.seekTo(15_000)

        assertTrue(player.progressState.currentValue.seeking)
        runUntil { player.player!!.currentPosition >= 15_000 }
    }

    private fun runUntil(done: () -> Boolean) {
        repeat(2000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    private fun silentWav(seconds: Int): ByteArray {
        val data = 8000 * 2 * seconds
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray()); putInt(16)
            putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    private fun tracker(): BaseAnalyticsTracker {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        val session = PreferenceSessionStore(context.getSharedPreferences("session", Context.MODE_PRIVATE))
        val options = RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session)
        val api = Retrofit.Builder().baseUrl("http://localhost/").build().create(LoggerService::class.java)
        return AppSession(options, AuthStateStore(session, context),
            BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), api)
    }
}

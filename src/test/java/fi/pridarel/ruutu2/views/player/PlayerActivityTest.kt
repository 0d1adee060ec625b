package fi.pridarel.ruutu2.views.player

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.auth.PreferenceSessionStore
import app.analytics.ApiKeys
import app.backend.BackendProfiles
import app.logger.LoggerService
import app.playback2.MediaConfiguration
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.mcc.ProgramContent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.ContentStartTime
import player.LoadContext
import retrofit2.Retrofit
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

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
        controller.get().tracker = tracker()
        val activity = controller.setup().get()

        runUntil { activity.player?.player?.isPlaying == true }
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

    private fun tracker(): AppSession {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        val session = PreferenceSessionStore(context.getSharedPreferences("session", Context.MODE_PRIVATE))
        val options = RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session)
        val api = Retrofit.Builder().baseUrl("http://localhost/").build().create(LoggerService::class.java)
        return AppSession(options, AuthStateStore(session, context),
            BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), api)
    }
}

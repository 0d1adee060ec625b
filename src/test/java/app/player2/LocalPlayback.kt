/*
 * Gives the player tests a silent audio file, an AppSession and a way to wait. The tests write
 * silentWav's bytes to a file for the player to load, pass tracker's session into the player, and
 * use runUntil to wait for callbacks that run on the main looper.
 */
package app.player2

import android.content.Context
import android.os.Looper
import app.analytics.ApiKeys
import app.auth.PreferenceSessionStore
import app.backend.BackendProfiles
import app.logger.LoggerService
import fi.pridarel.core.authentication.AuthStateStore
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** What the player tests share: a silent local stream, the app's session, and waiting on the main looper. */
object LocalPlayback {
    /**
     * Tries up to 2000 times. Each try advances main-looper time by 10 ms and sleeps 5 ms of wall
     * time so other threads can progress, which gives about 20 s of looper time before the
     * AssertionError.
     */
    fun runUntil(done: () -> Boolean) {
        repeat(2000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * Builds a 44-byte PCM WAV header for 8000 Hz mono 16-bit audio, then the samples. The data
     * size is 8000 × 2 bytes × seconds, so 30 s gives 480000 bytes, and ByteBuffer.allocate leaves
     * them zero, which is silence. Fields are little endian, as RIFF requires.
     */
    fun silentWav(seconds: Int): ByteArray {
        val data = 8000 * 2 * seconds
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray()); putInt(16)
            putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    fun tracker(context: Context): AppSession {
        // Gives the package a version name before the AppSession is built from it.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        val session = PreferenceSessionStore(context.getSharedPreferences("session", Context.MODE_PRIVATE))
        val options = RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session)
        // Retrofit only creates the LoggerService proxy here; no request goes out until a method
        // on it is called.
        val api = Retrofit.Builder().baseUrl("http://localhost/").build().create(LoggerService::class.java)
        return AppSession(options, AuthStateStore(session, context),
            BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), api)
    }
}

package playerstatus

import android.os.SystemClock

/** Time spent rebuffering since the last reset, in milliseconds: the player's buffering time. */
class AdBreakInfo {
    private var total = 0L
    private var since = -1L

    @Synchronized
    fun setBuffering(buffering: Boolean) {
        val now = SystemClock.elapsedRealtime()
        if (since >= 0) total += now - since
        since = if (buffering) now else -1L
    }

    @Synchronized
    fun getDuration(): Long = total + if (since >= 0) SystemClock.elapsedRealtime() - since else 0L

    @Synchronized
    fun reset() {
        total = 0L
        if (since >= 0) since = SystemClock.elapsedRealtime()
    }
}

/*
 * Holds two lazily built DefaultLoadControl setups that share one allocator with 64 KiB segments;
 * the players use the high-buffer one for video. Both start playback after 2,500 ms buffered, or
 * 5,000 ms after a rebuffer; the default buffers 300 s, the high one 180 s plus a byte target.
 */
package app.player2

import android.os.Build
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.upstream.DefaultAllocator

object PlayerLoadControls {

    private val sharedAllocator = DefaultAllocator(true, 64 * 1024)

    val allocator: DefaultAllocator
        get() = sharedAllocator

    val defaultLoadControl by lazy {
        DefaultLoadControl.Builder()
            .setAllocator(allocator)
            .setBufferDurationsMs(
                300_000,
                300_000,
                2_500,
                5_000
            ).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(false)
            .build()
    }

    val highBufferLoadControl by lazy {
        DefaultLoadControl.Builder()
            .setAllocator(allocator)
            .setBufferDurationsMs(
                180_000,
                180_000,
                2_500,
                5_000
            ).setTargetBufferBytes(
                if (isApi26OrHigher()) {
                    // 32 × 1024 × 1024 = 33,554,432 bytes; below API 26, -1 leaves the target
                    // unset.
                    32 * 1024 * 1024
                } else {
                    -1
                }
            )
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()
    }

    fun isApi26OrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

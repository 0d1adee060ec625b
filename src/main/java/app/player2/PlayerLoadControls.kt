package app.player2

import android.os.Build
import com.google.android.exoplayer2.n_2

object PlayerLoadControls {

    /**
     * One allocator is shared by both load controls, so every player draws from the same pool.
     */
    private val sharedAllocator = s8.p_2(true, 64 * 1024)

    val allocator: s8.p_2
        get() = sharedAllocator

    /**
     * Built on first use, then reused by every player that selects it.
     */
    val defaultLoadControl by lazy {
        n_2.a_2()
            .b(allocator)
            .c(
                300_000,
                300_000,
                2_500,
                5_000
            ).e(-1).d(false)
            .a()
    }

    val highBufferLoadControl by lazy {
        n_2.a_2()
            .b(allocator)
            .c(
                180_000,
                180_000,
                2_500,
                5_000
            ).e(
                if (isApi26OrHigher()) {
                    // 32 * 1024 * 1024 = 33,554,432, used only on API 26 and above. Older versions
                    // get -1.
                    32 * 1024 * 1024
                } else {
                    -1
                }
            )
            .d(false)
            .a()
    }

    fun isApi26OrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

package app.player2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerLoadControlsTest {

    @Test
    fun highBufferControlStopsAtThreeMinutesWhileDefaultBuffersFive() {
        val bufferedUs = 200_000_000L

        assertFalse(PlayerLoadControls.highBufferLoadControl.shouldContinueLoading(0, bufferedUs, 1f))
        assertTrue(PlayerLoadControls.defaultLoadControl.shouldContinueLoading(0, bufferedUs, 1f))
    }
}

/*
 * Checks that ForbiddenRetryPolicy gives up on HTTP 403 but retries other HTTP errors after a
 * delay. httpError builds the LoadErrorInfo that ExoPlayer hands to a load error policy, wrapping
 * an InvalidResponseCodeException for the given status together with the count of errors so far.
 */
package app.player2

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ForbiddenRetryPolicyTest {

    private fun httpError(code: Int, errorCount: Int): LoadErrorInfo {
        val spec = DataSpec(Uri.parse("https://mcc.example/stream.m3u8"))
        val e = InvalidResponseCodeException(code, null, null, emptyMap(), spec, ByteArray(0))
        return LoadErrorInfo(LoadEventInfo(1, spec, 0), MediaLoadData(C.DATA_TYPE_MEDIA), e, errorCount)
    }

    @Test
    fun forbiddenIsNotRetriedWhileOtherHttpErrorsAre() {
        val policy = ForbiddenRetryPolicy(5)

        // C.TIME_UNSET is ExoPlayer's value for no retry. The error count of 2 is the same in both
        // calls, so only the status code separates the two results.
        assertEquals(C.TIME_UNSET, policy.getRetryDelayMsFor(httpError(403, 2)))
        assertEquals(1000L, policy.getRetryDelayMsFor(httpError(500, 2)))
    }
}

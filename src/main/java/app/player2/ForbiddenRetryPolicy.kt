package app.player2

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

/**
 * Custom retry policy that will block (403) forbidden responses from being retried.
 */
@Suppress("DEPRECATION")
class ForbiddenRetryPolicy(minimumLoadableRetryCount: Int) : DefaultLoadErrorHandlingPolicy(minimumLoadableRetryCount) {

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {

        val err = loadErrorInfo.exception
        // Only HTTP 403 skips retrying. Every other error goes through the default policy in
        // super.
        if (err is InvalidResponseCodeException && err.responseCode == 403) {
            // Unset delay, so the load is not retried
            return -9223372036854775807L
        }

        return super.getRetryDelayMsFor(loadErrorInfo)
    }

}

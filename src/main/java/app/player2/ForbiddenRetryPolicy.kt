package app.player2

/**
 * Custom retry policy that will block (403) forbidden responses from being retried.
 */
@Suppress("DEPRECATION")
class ForbiddenRetryPolicy(minimumLoadableRetryCount: Int) : s8.w_2(minimumLoadableRetryCount) {

    override fun d(loadErrorInfo: s8.e0_2.c_2): Long {

        val err = loadErrorInfo.c
        // Only HTTP 403 skips retrying. Every other error goes through the default policy in
        // super.
        if (err is s8.b0_2 && err.responseCode == 403) {
            // Unset delay, so the load is not retried
            return -9223372036854775807L
        }

        return super.d(loadErrorInfo)
    }

}

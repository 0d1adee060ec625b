package reactive

import io.reactivex.Observable as p_2

/**
 * Will retry [maxRetries] times with [retryDelayMillis] delay between each attempt, and completes empty when all fail.
 */
class EmptyRetryWithDelay(maxRetries: Int, retryDelayMillis: Int) :
    RetryWithDelay(maxRetries, retryDelayMillis) {

    /**
     * The final error is dropped here instead of being rethrown.
     */
    override fun onRetriesExhausted(throwable: Throwable): p_2<*> = p_2.empty<Any>()
}

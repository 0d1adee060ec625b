package reactive

import io.reactivex.Observable as p_2
import io.reactivex.functions.Function as j_2
import java.util.concurrent.TimeUnit

/**
 * Will retry [maxRetries] times with [retryDelayMillis] delay between each attempt.
 */
open class RetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int
) :
    j_2<p_2<out Throwable>, p_2<*>> {

    /**
     * Never reset, so one instance shares its budget across every resubscription; use a new
     * instance per chain.
     */
    private var retryCount: Int = 0

    private fun retryOrError(throwable: Throwable): p_2<*> {
        // Pre-increment: maxRetries = 3 gives two delayed retries, and the third failure goes to
        // onRetriesExhausted.
        return if (++retryCount < maxRetries) {
            p_2.timer(
                retryDelayMillis.toLong(), TimeUnit.MILLISECONDS
            )
        } else onRetriesExhausted(throwable)
        // Max retries hit. Just pass the error along.

    }

    override fun apply(attempts: p_2<out Throwable>): p_2<*> {
        return attempts.flatMap {
            retryOrError(
                it
            )
        }
    }

    protected open fun onRetriesExhausted(throwable: Throwable): p_2<*> = throw throwable
}

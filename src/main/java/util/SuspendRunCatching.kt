package util

import kotlin.coroutines.cancellation.CancellationException

/**
 * runCatching for suspending blocks: a cancellation is rethrown, any other throwable becomes a failure.
 */
inline fun <R> suspendRunCatching(block: () -> R): Result<R> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

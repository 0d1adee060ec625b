package reactive

import androidx.lifecycle.y0_2
import ln.a_2
import ln.b_2

/**
 * Six independent bins: each bindUntilX adds to one, and the matching clearOnX empties only that
 * one. Nothing here calls the clears, so the owner must.
 */
open class DisposableViewModel : y0_2() {
    private val pauseDisposables = a_2()
    private val destroyViewDisposables = a_2()
    private val stopDisposables = a_2()
    private val destroyDisposables = a_2()
    private val detachDisposables = a_2()
    private val stopViewDisposables = a_2()

    open fun clearOnDestroy() {
        destroyDisposables.e()
    }

    open fun clearOnDestroyView() {
        destroyViewDisposables.e()
    }

    open fun clearOnPause() {
        pauseDisposables.e()
    }

    open fun clearOnDetach() {
        detachDisposables.e()
    }

    open fun clearOnStopView() {
        stopViewDisposables.e()
    }

    open fun clearOnStop() {
        stopDisposables.e()
    }

    /**
     * Returns its argument so binding can wrap a subscribe call inline.
     */
    open fun <T : b_2> bindUntilDestroy(subscription: T): T {
        destroyDisposables.c(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilDestroyView(subscription: T): T {
        destroyViewDisposables.c(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilPause(subscription: T): T {
        pauseDisposables.c(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilDetach(subscription: T): T {
        detachDisposables.c(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilStopView(subscription: T): T {
        stopViewDisposables.c(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilStop(subscription: T): T {
        stopDisposables.c(subscription)
        return subscription
    }
}

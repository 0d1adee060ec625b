/*
 * Keeps six separate groups of RxJava subscriptions, one per lifecycle moment. Each bindUntil
 * method adds a subscription to its group and returns it unchanged, so it can wrap a subscribe
 * call. The matching clearOn method disposes that group. Nothing here calls clearOn, so the owner
 * must call it from its own callbacks.
 */
package reactive

import androidx.lifecycle.ViewModel as y0_2
import io.reactivex.disposables.CompositeDisposable as a_2
import io.reactivex.disposables.Disposable as b_2

open class DisposableViewModel : y0_2() {
    private val pauseDisposables = a_2()
    private val destroyViewDisposables = a_2()
    private val stopDisposables = a_2()
    private val destroyDisposables = a_2()
    private val detachDisposables = a_2()
    private val stopViewDisposables = a_2()

    /**
     * clear disposes the group's members but keeps the group open, so later binds into the same
     * group still work.
     */
    open fun clearOnDestroy() {
        destroyDisposables.clear()
    }

    open fun clearOnDestroyView() {
        destroyViewDisposables.clear()
    }

    open fun clearOnPause() {
        pauseDisposables.clear()
    }

    open fun clearOnDetach() {
        detachDisposables.clear()
    }

    open fun clearOnStopView() {
        stopViewDisposables.clear()
    }

    open fun clearOnStop() {
        stopDisposables.clear()
    }

    open fun <T : b_2> bindUntilDestroy(subscription: T): T {
        destroyDisposables.add(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilDestroyView(subscription: T): T {
        destroyViewDisposables.add(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilPause(subscription: T): T {
        pauseDisposables.add(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilDetach(subscription: T): T {
        detachDisposables.add(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilStopView(subscription: T): T {
        stopViewDisposables.add(subscription)
        return subscription
    }

    open fun <T : b_2> bindUntilStop(subscription: T): T {
        stopDisposables.add(subscription)
        return subscription
    }
}

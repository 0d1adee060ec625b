/*
 * Fragment that disposes subscriptions bound through bindUntilDestroyView when its view is
 * destroyed and through bindUntilPause when it pauses, each before the base callback runs.
 */
package reactive

import androidx.fragment.app.Fragment
import io.reactivex.disposables.Disposable as b_2

open class LifecycleFragment : Fragment() {
    private val disposables = DisposableViewModel()

    fun <T : b_2> bindUntilDestroyView(subscription: T): T {
        return disposables.bindUntilDestroyView(subscription)
    }

    protected fun <T : b_2> bindUntilPause(subscription: T): T {
        return disposables.bindUntilPause(subscription)
    }

    override fun onDestroyView() {
        disposables.clearOnDestroyView()
        super.onDestroyView()
    }

    override fun onPause() {
        disposables.clearOnPause()
        super.onPause()
    }
}

/*
 * Activity that republishes its lifecycle callbacks as LifecycleEvents and disposes bound
 * subscriptions at pause, stop and destroy. Subclasses bind subscriptions through the protected
 * bindUntil methods and read the state through observeLifecycle.
 */
package reactive

import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable as p_2
import io.reactivex.disposables.Disposable as b_2
import io.reactivex.subjects.BehaviorSubject as a_2

/*
 *  Android Lifecycle
 *      onCreate()
 *      onStart()
 *      onResume()
 *      onPause()
 *      onStop()
 *      onDestroy()
 *
 */
open class LifecycleActivity : AppCompatActivity(), LifecycleProvider {
    /**
     * Used only as a holder of disposable groups, not obtained from a ViewModel provider.
     */
    private val disposables = DisposableViewModel()

    /**
     * Starts at CREATE so a new subscriber gets a value at once, before any callback emits.
     */
    private val lifecycleSubject: a_2<LifecycleProvider.LifecycleEvent> =
        a_2.createDefault(LifecycleProvider.LifecycleEvent.CREATE)

    override fun observeLifecycle(): p_2<LifecycleProvider.LifecycleEvent> {
        // Drops repeated events, so a subscriber that already saw the default CREATE does not
        // receive the CREATE from onCreate a second time.
        return lifecycleSubject.distinctUntilChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroy-bound subscriptions are disposed before DESTROY is emitted, so they never
        // receive it.
        disposables.clearOnDestroy()
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.DESTROY)
    }

    override fun onPause() {
        // Pause-bound subscriptions are cleared and PAUSE is emitted before super, the reverse of
        // the resume side, so pause-bound observers never see PAUSE.
        disposables.clearOnPause()
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.PAUSE)
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.RESTART)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.RESUME)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.START)
    }

    override fun onStop() {
        disposables.clearOnStop()
        lifecycleSubject.onNext(LifecycleProvider.LifecycleEvent.STOP)
        super.onStop()
    }

    protected fun <T : b_2> bindUntilDestroy(subscription: T): T {
        return disposables.bindUntilDestroy(subscription)
    }

    protected fun <T : b_2> bindUntilPause(subscription: T): T {
        return disposables.bindUntilPause(subscription)
    }

    protected fun <T : b_2> bindUntilStop(subscription: T): T {
        return disposables.bindUntilStop(subscription)
    }
}

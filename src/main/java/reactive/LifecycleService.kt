/*
 * Service that disposes subscriptions bound through bindUntilDestroy before the base onDestroy
 * runs, and returns the same LocalBinder from every onBind call; that binder declares no members
 * of its own.
 */
package reactive

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import io.reactivex.disposables.Disposable as b_2

open class LifecycleService : Service() {

    private val disposables = DisposableViewModel()
    private val binder = LocalBinder()

    protected fun <T : b_2> bindUntilDestroy(subscription: T): T {
        return disposables.bindUntilDestroy(subscription)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onDestroy() {
        disposables.clearOnDestroy()
        super.onDestroy()
    }

    inner class LocalBinder : Binder()
}

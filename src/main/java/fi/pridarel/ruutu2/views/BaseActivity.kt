package fi.pridarel.ruutu2.views

import io.reactivex.disposables.Disposable
import reactive.LifecycleActivity

/** Base of the app's activities: subscriptions added here end with the activity. */
open class BaseActivity : LifecycleActivity() {
    fun addDisposable(disposable: Disposable) {
        bindUntilDestroy(disposable)
    }
}

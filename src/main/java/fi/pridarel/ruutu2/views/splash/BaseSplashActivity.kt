package fi.pridarel.ruutu2.views.splash

import io.reactivex.disposables.Disposable
import reactive.LifecycleActivity

/** Base of the launcher: work added here is disposed when the splash is destroyed. */
open class BaseSplashActivity : LifecycleActivity() {

    protected fun addDisposable(disposable: Disposable) {
        bindUntilDestroy(disposable)
    }
}

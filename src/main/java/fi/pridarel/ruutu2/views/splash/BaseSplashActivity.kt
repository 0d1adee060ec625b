package fi.pridarel.ruutu2.views.splash

import android.os.Bundle
import fi.pridarel.ruutu2.RuutuApplication
import io.reactivex.disposables.Disposable
import reactive.LifecycleActivity

/** Base of the launcher: work added here is disposed when the splash is destroyed. */
open class BaseSplashActivity : LifecycleActivity() {

    // Fills the launcher's injected fields before its onCreate reads them, as Hilt's generated base would.
    override fun onCreate(savedInstanceState: Bundle?) {
        (RuutuApplication.appComponent() as SplashInjector).inject(this as RuutuSplashActivity)
        super.onCreate(savedInstanceState)
    }

    protected fun addDisposable(disposable: Disposable) {
        bindUntilDestroy(disposable)
    }
}

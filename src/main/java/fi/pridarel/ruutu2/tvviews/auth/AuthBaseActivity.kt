package fi.pridarel.ruutu2.tvviews.auth

import fi.pridarel.ruutu2.tvviews.browsing.BaseTvActivity
import io.reactivex.disposables.Disposable

/** Base of the TV login screens: subscriptions of the login flow end when the screen is destroyed. */
open class AuthBaseActivity : BaseTvActivity() {
    fun addAuthDisposable(disposable: Disposable) {
        addDisposable(disposable)
    }
}

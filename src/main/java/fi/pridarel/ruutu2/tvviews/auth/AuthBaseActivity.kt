package fi.pridarel.ruutu2.tvviews.auth

import fi.pridarel.ruutu2.tvviews.browsing.BaseTvActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Base of the TV login screens: subscriptions of the login flow end when the screen is destroyed. */
open class AuthBaseActivity : BaseTvActivity() {
    private val authDisposables = CompositeDisposable()

    fun addAuthDisposable(disposable: Disposable) {
        authDisposables.add(disposable)
    }

    override fun onDestroy() {
        authDisposables.clear()
        super.onDestroy()
    }
}

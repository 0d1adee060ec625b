package fi.pridarel.ruutu2.tvviews.browsing

import fi.pridarel.ruutu2.views.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Base of the TV screens: resume subscriptions end on pause. */
open class BaseTvActivity : BaseActivity() {
    private val resumeDisposables = CompositeDisposable()

    fun addResumeDisposable(disposable: Disposable) {
        resumeDisposables.add(disposable)
    }

    override fun onPause() {
        resumeDisposables.clear()
        super.onPause()
    }
}

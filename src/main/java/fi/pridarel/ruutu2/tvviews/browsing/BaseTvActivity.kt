package fi.pridarel.ruutu2.tvviews.browsing

import android.os.Bundle
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.BaseActivity
import io.reactivex.disposables.Disposable

/** Base of the TV screens: the leanback style over the app theme; resume subscriptions end on pause. */
open class BaseTvActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        theme.applyStyle(R.style.RuutuDarkThemeLeanback, true)
        super.onCreate(savedInstanceState)
    }

    fun addResumeDisposable(disposable: Disposable) {
        bindUntilPause(disposable)
    }
}

package fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.player.PlaybackControlsPresenter
import app.player.PlayerControlsFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The player controls (PlayerControlsFragment: initViewModel makes their model as the view is
 * created, and binds the controls) with the overlay's own bindings: those added here run while the
 * view exists; kept ones run until the fragment is destroyed.
 */
abstract class BaseFragment : PlayerControlsFragment() {
    private val kept = CompositeDisposable()

    val lifecycleActivity: FragmentActivity? get() = activity

    protected fun attachViewModel(model: PlaybackControlsPresenter) {
        viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBindView(view)
    }

    open fun onBindView(view: View) {
    }

    abstract fun onUnbindView(view: View)

    override fun onDestroyView() {
        view?.let { onUnbindView(it) }
        super.onDestroyView()
    }

    override fun onDestroy() {
        kept.clear()
        super.onDestroy()
    }

    protected fun addDisposable(disposable: Disposable) {
        bindUntilDestroyView(disposable)
    }

    protected fun keepDisposable(disposable: Disposable) {
        kept.add(disposable)
    }

    /** Fades the view in on true and to hiddenAlpha on false. */
    protected fun Observable<Boolean>.showAnimated(view: View, hiddenAlpha: Float) {
        addDisposable(observeOn(AndroidSchedulers.mainThread()).subscribe { visible ->
            view.animate().alpha(if (visible) 1f else hiddenAlpha)
        })
    }

    /** Slides the view out by its height times hiddenDirection, back in at visibleAlpha. */
    protected fun animateVisibility(visible: Boolean, view: View, hiddenDirection: Float, visibleAlpha: Float) {
        view.animate().translationY(if (visible) 0f else hiddenDirection * view.height).alpha(if (visible) visibleAlpha else 0f)
    }
}

/*
 * Shows the playing media's title in a text view built in code. The view subscribes to the
 * engine's media updates once it is created and disposes that subscription when it is destroyed.
 */
package fi.pridarel.ruutu2.tvviews.player.rendering

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import components.PlayerComponent
import engine.LocalPlayerEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import androidx.fragment.app.Fragment

/** The title of the playing media, over the top of the TV player. */
class TvPlayerInfoFragment : Fragment() {
    private var titles: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { gravity = Gravity.TOP or Gravity.START; textSize = 24f }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement PlayerComponent and its player must be a
        // LocalPlayerEngine, or these casts throw.
        val engine = (requireActivity() as PlayerComponent).playerProvider.value as LocalPlayerEngine
        // Updates move to the main thread before the text is set, as views may only be touched
        // there.
        titles = engine.mediaUpdates().observeOn(AndroidSchedulers.mainThread()).subscribe { (view as TextView).text = it.mediaConfiguration.title }
    }

    override fun onDestroyView() {
        // Null when the view was destroyed before onViewCreated subscribed.
        titles?.dispose()
        super.onDestroyView()
    }

    companion object {
        fun create() = TvPlayerInfoFragment()
    }
}

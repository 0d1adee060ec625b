package listeners

import app.browsing.carousel.NavigationAction
import com.google.android.exoplayer2.Player
import java.lang.ref.WeakReference

/**
 * Receives the navigation actions of the views it is handed to and the player a view plays in;
 * refresh reloads the content.
 */
interface ClickListener {
    fun onNavigate(action: NavigationAction)

    fun setPlayerRef(weakReference: WeakReference<Player>)

    fun refresh()
}

/*
 * Turns back stack changes into a flow of the top entry. The listener sends the newest entry on
 * each change, and the current top is sent once when collection starts. The listener is removed
 * when the collector cancels, and an empty back stack sends nothing.
 */
package fi.pridarel.browsing.util

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import timber.log.Timber

fun FragmentManager.destinationChanged() = callbackFlow {
    val listener = FragmentManager.OnBackStackChangedListener {
        val entry = lastBackStackEntry()
        Timber.d("Backstack changed: $entry")
        entry?.also {
            trySend(it)
        }
    }
    addOnBackStackChangedListener(listener)
    lastBackStackEntry()?.also { trySend(it) }
    awaitClose {
        removeOnBackStackChangedListener(listener)
    }
}

fun FragmentManager.lastBackStackEntry() =
    if (backStackEntryCount == 0) null else getBackStackEntryAt(backStackEntryCount - 1)

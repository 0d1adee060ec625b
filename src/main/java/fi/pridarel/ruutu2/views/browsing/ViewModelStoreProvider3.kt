/*
 * Exposes the activity's view model store through a zero-argument function object.
 */
package fi.pridarel.ruutu2.views.browsing

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider3(private val activity: ComponentActivity) :
    Lambda<ViewModelStore>(0), () -> ViewModelStore {
    /**
     * The store is read from the activity on each call.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

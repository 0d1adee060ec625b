/*
 * Returns the activity's default ViewModel factory, read at each call rather than when
 * constructed.
 */
package fi.pridarel.ruutu2.views.browsing

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}

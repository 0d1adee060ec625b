/*
 * Supplies ViewModel creation extras on demand, preferring the optional producer and falling back
 * to the activity's default extras.
 */
package fi.pridarel.ruutu2.views.browsing

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider5(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Both sources are read only when invoked, not at construction.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}

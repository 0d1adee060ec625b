/*
 * Supplies view model creation extras through a zero-argument function object.
 */
package fi.pridarel.ruutu2.views.browsing

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class CreationExtrasProvider3(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : Lambda<CreationExtras>(0),
    () -> CreationExtras {
    /**
     * A null producer falls back to the activity's defaults; otherwise the producer's result is
     * used.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}

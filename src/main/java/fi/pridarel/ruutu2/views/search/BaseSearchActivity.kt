package fi.pridarel.ruutu2.views.search

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import config.ConfigStore
import fi.pridarel.ruutu2.views.BaseCastActivity

/** Base of the search-result activity: transparent over a set-top box's screen, and no system quick search over its own search bar. */
open class BaseSearchActivity : BaseCastActivity() {
    private var quicksearchDisabled = false

    protected fun setupTransparentActivityInStb() {
        if (ConfigStore.Device(this).isTv()) window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    protected fun disableQuicksearch() {
        quicksearchDisabled = true
    }

    override fun onSearchRequested(): Boolean = !quicksearchDisabled && super.onSearchRequested()
}

/*
 * Shows a single component screen described by a ComponentExtra that arrives serialized in the
 * launching intent. onCreate reads that extra and closes the activity at once if it is absent.
 * Otherwise it stores the extra, which getComponentPage wraps in a ComponentScreen, so that method
 * must not run before onCreate assigns it. The layout is then set, the views are initialized, and
 * the toolbar title and screen tracking are applied.
 */
package fi.pridarel.ruutu2.views.singlecomponentview

import android.os.Bundle
import android.view.Menu

import androidx.appcompat.widget.Toolbar

import com.thirdpresence.ruutu.R

import fi.pridarel.ruutu2.views.browsing.BrowsingViewModel
import fi.pridarel.ruutu2.views.browsing.BrowsingView
import fi.pridarel.ruutu2.views.BaseActivity

import component.ComponentExtra
import component.ComponentScreen

import app.analytics.Analytics as AnalyticsHelper

class SingleComponentActivity : BaseActivity(), BrowsingView {
    private lateinit var extra: ComponentExtra

    override fun getComponentPage(): BrowsingViewModel {
        return ComponentScreen(extra)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extra = intent.getSerializableExtra(EXTRA_SINGLE_COMPONENT) as ComponentExtra?
        if (extra == null) {
            finish()
            return
        }
        this.extra = extra

        prepareContentView()
        setContentView(R.layout.activity_allitems)
        initViews()

        // The title is optional; when it is null, the toolbar keeps its default title and no
        // screen is tracked.
        extra.title?.let { title ->
            val titleSring = title.toString()
            findViewById<Toolbar>(R.id.my_action_bar).title = titleSring
            AnalyticsHelper.trackScreen(this@SingleComponentActivity, titleSring, titleSring)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_allitems, menu)
        return true
    }

    companion object {
        const val EXTRA_SINGLE_COMPONENT = "extra-single-component-ruutu"
    }
}

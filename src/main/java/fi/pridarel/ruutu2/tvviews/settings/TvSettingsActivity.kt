/*
 * Shows the TV settings screen by inflating the tv_activity_settings layout after the base
 * activity's own setup.
 */
package fi.pridarel.ruutu2.tvviews.settings

import fi.pridarel.ruutu2.views.BaseActivity
import android.os.Bundle
import com.thirdpresence.ruutu.R

class TvSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_settings)
    }

}

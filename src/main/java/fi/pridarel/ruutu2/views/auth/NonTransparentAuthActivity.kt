/*
 * Subclass of AuthActivity that is started from a fragment for a result with request code 10,
 * clearing any activities above an existing instance.
 */
package fi.pridarel.ruutu2.views.auth

import android.content.Intent
import androidx.fragment.app.Fragment

class NonTransparentAuthActivity : AuthActivity() {
    companion object {
        fun launch(fragment: Fragment) {
            val intent = Intent(fragment.context, NonTransparentAuthActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            fragment.startActivityForResult(intent, 10)
        }
    }
}

/*
 * Gives authentication activities one place to build their screen: onCreate runs the superclass
 * step first, then the subclass's setUpContent.
 */
package fi.pridarel.authentication.views.sacu

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseAuthActivity : AppCompatActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpContent()
    }

    abstract fun setUpContent()
}

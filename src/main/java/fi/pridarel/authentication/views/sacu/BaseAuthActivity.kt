package fi.pridarel.authentication.views.sacu

import android.os.Bundle
import androidx.appcompat.app.d_2

abstract class BaseAuthActivity : d_2() {
    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so subclasses build content on an initialised activity.
        setUpContent()
    }

    abstract fun setUpContent()
}

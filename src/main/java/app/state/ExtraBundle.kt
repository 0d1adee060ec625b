/*
 * Wraps an Android Bundle, exposing only string puts.
 */
package app.state

import android.os.Bundle

class ExtraBundle {

    /**
     * Starts empty; callers read it directly.
     */
    val bundle = Bundle()

    fun putString(key: String, value: String?) {
        bundle.putString(key, value)
    }

}

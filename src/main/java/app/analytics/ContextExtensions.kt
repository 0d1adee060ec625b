/*
 * Follows baseContext through ContextWrappers until it reaches an AppCompatActivity, or returns
 * null when the chain ends elsewhere.
 */
package app.analytics

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

fun Context.findAppCompatActivity(): AppCompatActivity? {
    return when (this) {
        is AppCompatActivity -> this
        is ContextWrapper -> this.baseContext.findAppCompatActivity()
        else -> null
    }
}

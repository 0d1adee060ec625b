package app.consent

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Hashes identifiers for analytics, and opens links in the browser.
 */
object Hashing {
    /** SHA-256 of the UTF-8 text as lower-case hex. */
    @Throws(NoSuchAlgorithmException::class)
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Throws(NoSuchAlgorithmException::class)
    fun hash(text: String): String = sha256(text)

    /** The app's own address in the android-app scheme. */
    fun toBrowserUrl(packageName: String): String = "android-app://$packageName"

    fun openUrl(context: Context, url: String) = context.openUrl(url)
}

fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

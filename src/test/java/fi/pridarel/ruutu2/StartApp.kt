/*
 * Walks the app the way a user would, beginning with the manifest's launch intent. It builds each
 * activity that gets started, lets it settle, writes its screen and any showing dialog, then taps
 * the next queued text. When a tap starts a new activity, the walk moves to that activity. It ends
 * when no activity is started next or once 20 screens have been written before the next activity
 * would start. out, taps and screens are shared state that run() consumes and advances as it goes.
 */
package fi.pridarel.ruutu2

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): Android's part for the app. Starts the manifest's launcher activity in the manifest's
 * application (pointed at the backend stand-in), follows the activities it starts, and writes each screen it reaches
 * as target/screens/NN-Name.png and .txt. `-Dtaps=A,B` taps the views showing those texts, in order, as a user
 * would; `-Dtv=true` runs on a television configuration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Emptied and recreated when the test instance is built, so screens from earlier runs never
     * mix with this one.
     */
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
    /**
     * Split on commas with blank entries dropped, and kept mutable so run() can take taps from the
     * front.
     */
    private val taps = System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }.toMutableList()
    /**
     * Numbers the file names. It is checked only before each activity, so one activity's dialogs
     * and taps can push it past 20.
     */
    private var screens = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("tv") == "true") {
            RuntimeEnvironment.setQualifiers("+television")
            // Sets both the resource qualifier and UiModeManager, so the app sees a television
            // whichever one it asks.
            shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType = Configuration.UI_MODE_TYPE_TELEVISION
        }
        // Null when the package has no launcher activity, and then nothing is walked.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null && screens < 20) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            while (true) {
                settle()
                write(activity.javaClass.simpleName, activity.window.decorView)
                val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                dialog?.let { write(activity.javaClass.simpleName + "-dialog", it) }
                // A tap whose text is not on screen is kept in the queue, so it is tried again on
                // the next activity. Taps aim at a showing dialog before the activity under it.
                val tapped = taps.firstOrNull()?.let { find(dialog ?: activity.window.decorView, it) } ?: break
                taps.removeAt(0)
                tapped.performClick()
                settle()
                // peek leaves the started intent queued, so the nextStartedActivity below still
                // picks it up.
                if (shadowOf(app).peekNextStartedActivity() != null) break
            }
            intent = shadowOf(app).nextStartedActivity
        }
        println("Screens written to ${out.absolutePath}")
    }

    /** Lets the main looper and the app's background work (stand-in calls, images) run for a moment. */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

    private fun write(name: String, root: View) {
        // For example, the third screen written, from MainActivity, becomes 03-MainActivity.
        val file = "%02d-%s".format(++screens, name)
        File(out, "$file.txt").writeText(texts(root).joinToString("\n"))
        // A view that was never laid out has no size and gets no PNG, only its text file.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "$file.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /**
     * Gathers the shown, non-blank texts in tree order; hidden subtrees are skipped as a whole.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unlike the click helper in BrowsingTest, this returns the first matching view in tree order
     * and never looks for a clickable parent.
     */
    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}

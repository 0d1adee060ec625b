package fi.pridarel.ruutu2

import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Drives the app's Compose screens under Robolectric. Robolectric drops the main looper's messages between tests,
 * while the Choreographer and Compose's main-thread dispatchers live on in the JVM and would wait for ever for a
 * frame or message an earlier test asked for. Every test that shows Compose calls [freshFrames] first (in @Before):
 * it clears those flags and pauses the Choreographer, so frames come only as [idleUntil] moves the clock (a screen
 * that animates for ever, like the login spinner, never keeps an idle() from returning). While a frame is pending,
 * the main looper's plain messages (a dialog's button and dismiss handlers, ...) wait behind its barrier: wait for
 * their effect with [idleUntil] too, not with idle().
 */
object ComposeScreens {
    fun freshFrames() {
        ShadowChoreographer.setPaused(true)
        ReflectionHelpers.setField(Choreographer.getInstance(), "mFrameScheduled", false)
        listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread).map { it[ContinuationInterceptor] }.forEach {
            ReflectionHelpers.setField(it, "scheduledTrampolineDispatch", false)
            ReflectionHelpers.setField(it, "scheduledFrameDispatch", false)
        }
    }

    /** Moves the clock frame by frame (and lets background work answer) until [done], for about five seconds at most. */
    fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(50)
        }
    }

    fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** The semantics nodes of every Compose view under [root], merged as a screen reader sees them. */
    fun nodes(root: View): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return generateSequence(listOf(root)) { level -> level.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.rootSemanticsNode) }.toList()
    }

    fun texts(root: View): List<String> = nodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Clicks the first Compose element that shows the text, as a tap on it would. */
    fun clickText(root: View, text: String) {
        val node = nodes(root).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } && SemanticsActions.OnClick in n.config }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}

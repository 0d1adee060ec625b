/*
 * Supplies the content of an OK button as a composable lambda. In a row scope, it either draws a
 * Text with the platform's OK string or, when the composer may skip, leaves the earlier output in
 * place.
 */
package fi.pridarel.authentication.views.sacu

import androidx.compose.foundation.layout.RowScope as m0_2
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.Composer as j_2
import androidx.compose.ui.res.stringResource

internal object SacuButtonComposables {
    /**
     * Wraps OkButtonContent as an untracked composable lambda under a fixed key, created once for
     * the whole object.
     */
    val okButtonLambda: Function3<m0_2, j_2, Int, Unit> = composableLambdaInstance(
        key = 390947980,
        tracked = false,
        block = OkButtonContent
    ) as Function3<m0_2, j_2, Int, Unit>

    private val okText: @Composable m0_2.() -> Unit = { Text(text = stringResource(android.R.string.ok)) }

    /**
     * invoke only forwards to drawContent, passing the row scope, the composer and the
     * accompanying Int unchanged.
     */
    internal object OkButtonContent : Function3<m0_2, j_2, Int, Unit> {

        override fun invoke(p1: m0_2, p2: j_2, p3: Int) {
            drawContent(p1, p2, p3)
        }

        fun drawContent(p1: m0_2, composer: j_2, p3: Int) {
            // Only p3 values whose masked bits equal 16 consult composer.skipping. For example, 16 and
            // 0x51 is 16, but 17 and 0x51 is 17.
            if ((p3 and 0x51) == 16 && composer.skipping) {
                // Skipping to the group end keeps the Text emitted earlier instead of drawing it
                // again.
                composer.skipToGroupEnd()
            } else {
                // Uses the platform's android.R.string.ok.
                @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
                (okText as Function3<m0_2, j_2, Int, Unit>).invoke(p1, composer, p3)
            }
        }
    }
}

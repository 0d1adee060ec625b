package fi.pridarel.authentication.views.sacu

import androidx.compose.foundation.layout.m0_2
import androidx.compose.material.j2_2
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.j_2
import m0.h_2

internal object SacuButtonComposables {
    val okButtonLambda: Function3<m0_2, j_2, Int, Unit> = composableLambdaInstance(
        key = 390947980,
        tracked = false,
        block = OkButtonContent
    ) as Function3<m0_2, j_2, Int, Unit>

    internal object OkButtonContent : Function3<m0_2, j_2, Int, Unit> {

        override fun invoke(p1: m0_2, p2: j_2, p3: Int) {
            drawContent(p1, p2, p3)
        }

        fun drawContent(p1: m0_2, composer: j_2, p3: Int) {
            // Only p3 values whose masked bits equal 16 consult composer.j(). For example, 16 and
            // 0x51 is 16, but 17 and 0x51 is 17.
            if ((p3 and 0x51) == 16 && composer.j()) {
                composer.G()
            } else {
                // Uses the platform's android.R.string.ok. 65534 sets every bit but bit 0, so
                // every argument after text is treated as defaulted, not taken from the zeros and
                // nulls.
                j2_2.b(
                    text = h_2.a(android.R.string.ok, composer, 0),
                    modifier = null,
                    color = 0L,
                    fontSize = 0L,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = 0L,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = 0L,
                    overflow = 0,
                    softWrap = false,
                    maxLines = 0,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    mask0 = 65534 // 0xFFFE,
                )
            }
        }
    }
}

/*
 * Fills the available space with a centered circular indicator whose progress is driven by an
 * endless animation instead of real loading progress.
 */
package fi.pridarel.ruutu2.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingIndicator() {
    val transition = rememberInfiniteTransition()
    // Progress goes from 0 to 1 over 900 ms and then starts again from 0, because
    // infiniteRepeatable restarts by default. The arc therefore fills up and empties on each
    // cycle.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900)
        )
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            progress = progress,
        )
    }
}

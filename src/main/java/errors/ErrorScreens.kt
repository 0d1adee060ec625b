/*
 * Two composables for a failed load draw the same centred column: the unknown-error text above a
 * retry button that calls onRetry. They differ only in name, and their size comes from the
 * caller's modifier.
 */
package errors

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.thirdpresence.ruutu.R

@Composable
fun FullScreenError(modifier: Modifier = Modifier, onRetry: () -> Unit) = ErrorContent(modifier, onRetry)

@Composable
fun FullHeightError(modifier: Modifier = Modifier, onRetry: () -> Unit) = ErrorContent(modifier, onRetry)

/** The error text with a retry button, centred in the space the modifier gives. */
@Composable
private fun ErrorContent(modifier: Modifier, onRetry: () -> Unit) {
    // Arrangement.Center centres vertically only within the height the modifier gives the column.
    Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
        Text(stringResource(R.string.unknown_error), color = MaterialTheme.colors.onBackground)
        Button(onClick = onRetry) { Text(stringResource(R.string.error_retry)) }
    }
}

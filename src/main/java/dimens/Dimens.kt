package dimens

import androidx.compose.ui.unit.dp

/** Spacing shared by the Compose widgets. */
object Dimens {
    val spacing = 16.dp
}

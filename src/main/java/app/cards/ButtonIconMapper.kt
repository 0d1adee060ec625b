/*
 * Maps a button's icon name to a drawable resource id for header buttons; any unrecognized name
 * yields null.
 */
package app.cards

import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiV2Button

fun buttonIconToResource(button: CapiV2Button): Int? = when (button.icon) {
    "notifications_border" -> R.drawable.ic_baseline_notifications_none_24
    "notifications" -> R.drawable.ic_baseline_notifications_24
    "favorite_border" -> R.drawable.ic_favorite_border_white_24dp
    "favorite" -> R.drawable.ic_favorite_white_24dp
    "play_circle_outline" -> R.drawable.ic_play_circle_filled_white_18dp
    else -> {
        // Null makes the caller show a button with no icon.
        null
    }
}

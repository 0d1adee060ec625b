/*
 * Maps content and menu data to drawable resource IDs and toggles warning badges on a row view,
 * with 0 standing for "no icon" throughout. ageLimitIcon picks the badge for the highest age
 * threshold reached, and menuItemIcon picks an icon from a menu item's CSS classes. updateWarnings
 * combines the ageLimitIcon result with four content flags. It shows the shared warnings container
 * only when at least one of them applies, then shows or hides each badge on its own.
 */
package app.browsing

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.menu.DefaultMenuItem
import app.menu.MenuItem2
import app.video.Programme
import com.thirdpresence.ruutu.R

@DrawableRes
fun ageLimitIcon(agelimit: Int): Int = when {
    // Thresholds are checked from the highest down, so the first match wins: an age limit of 15
    // fails 18 and 16 and gets transparent_12, while 0 or a negative value falls through to 0.
    agelimit >= 18 -> R.drawable.transparent_18
    agelimit >= 16 -> R.drawable.transparent_16
    agelimit >= 12 -> R.drawable.transparent_12
    agelimit >= 7 -> R.drawable.transparent_7
    // Any limit from 1 to 6 gets the same transparent_s badge.
    agelimit >= 1 -> R.drawable.transparent_s
    else -> 0
}

@DrawableRes
fun menuItemIcon(menuItem: MenuItem2): Int {
    // Only DefaultMenuItem exposes css_classes, so any other menu item gets no icon.
    if (menuItem !is DefaultMenuItem) {
        return 0
    }
    return when {
        // When an item carries several known classes, the first check in this order decides the
        // icon.
        menuItem.css_classes.contains("menu_item_favorites") -> R.drawable.ic_favorite_border_black_24dp
        menuItem.css_classes.contains("menu_item_continue") -> R.drawable.ic_ondemand_video_black_24dp
        menuItem.css_classes.contains("menu_item_all_programs") -> R.drawable.ic_format_list_bulleted_black_24dp
        menuItem.css_classes.contains("menu_item_logout") -> R.drawable.ic_exit_to_app_black_24dp
        menuItem.css_classes.contains("menu_item_profile") -> R.drawable.ic_person_black_48dp
        menuItem.css_classes.contains("menu_item_ruutuplus") -> R.drawable.ic_subscriptions_black_24dp
        menuItem.css_classes.contains("menu_item_customer_service") -> R.drawable.ic_help_outline_black_24dp
        menuItem.css_classes.contains("menu_item_codelogin") -> R.drawable.ic_personal_video_black_24dp
        menuItem.css_classes.contains("menu_item_subscriptions") -> R.drawable.ic_loyalty_black_24
        else -> 0
    }
}

/**
 * Returns quietly when the parent has no warnings view; item.ageLimit gives the age badge.
 */
fun updateWarnings(item: Programme, parent: View) {
    val warnings: View = parent.findViewById(R.id.warnings) ?: return
    val ageLimitRes = ageLimitIcon(agelimit = item.ageLimit)
    val premium = item.isPremium
    val locked = item.isLocked
    val hidden = item.isHidden
    val restricted = item.isRestricted
    // Relies on ageLimitIcon returning 0 when there is no age badge, so 0 never counts as a
    // warning.
    val hasWarning: Boolean = ageLimitRes > 0 || premium || locked || hidden || restricted
    warnings.visibility = if (hasWarning) View.VISIBLE else View.GONE
    // Child badges are updated only when the container is shown; when it is GONE, they keep their
    // earlier state unseen.
    if (hasWarning) {
        val ageLimit: ImageView = parent.findViewById(R.id.agelimit)
        ageLimit.visibility = if (ageLimitRes > 0) View.VISIBLE else View.GONE
        ageLimit.setImageResource(ageLimitRes)
        parent.findViewById<View>(R.id.warning_symbol_1).visibility = if (premium) View.VISIBLE else View.GONE
        parent.findViewById<View>(R.id.warning_symbol_2).visibility = if (locked) View.VISIBLE else View.GONE
        parent.findViewById<View>(R.id.warning_symbol_3).visibility = if (hidden) View.VISIBLE else View.GONE
        parent.findViewById<View>(R.id.warning_symbol_4).visibility = if (restricted) View.VISIBLE else View.GONE
    }
}

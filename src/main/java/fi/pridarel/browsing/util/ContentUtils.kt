/*
 * Turns content metadata into display values: a relative time string from Android string and
 * plural resources, a rights label, a row type for a component, and a duration text. The rights
 * label shows either an upcoming start date or the relative time until its end. In the second case
 * it reuses timeAgo and returns null whenever timeAgo does.
 */
package fi.pridarel.browsing.util

import android.content.Context
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2RowType
import fi.pridarel.browsing.componentapi.domain.Rights
import mi.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.format.DateTimeFormat

fun Context.timeAgo(time: DateTime?): String? {
    if (time == null) return null
    // Each count runs from now to time, so it is positive only when time lies in the future; a
    // past time gives zero or negative counts and falls through to null.
    val monthsPublished = Months.monthsBetween(DateTime.now(), time).months
    val daysPublished = Days.daysBetween(DateTime.now(), time).days
    val hoursPublished = Hours.hoursBetween(DateTime.now(), time).hours
    val minutesPublished = Minutes.minutesBetween(DateTime.now(), time).minutes
    // Checks go from the largest unit down, so the first match wins: 2 days 5 hours ahead gives
    // the days string, and 45 days ahead gives months_ago with a month count of 1.
    val readableStr = when {
        monthsPublished > 12 -> getString(R.string.over_a_year)
        daysPublished > 30 -> getString(R.string.months_ago, monthsPublished)
        daysPublished > 0 -> resources.getQuantityString(R.plurals.days, daysPublished, daysPublished)
        hoursPublished > 0 -> resources.getQuantityString(R.plurals.hours, hoursPublished, hoursPublished)
        minutesPublished > 0 -> resources.getQuantityString(R.plurals.minutes, minutesPublished, minutesPublished)
        else -> null
    }
    return readableStr
}

fun Rights.rightsLabel(context: Context): String? {
    val ctx = context
    val label = if (isUpComing()) {
        // Free rights show the free string; otherwise the sticker label is used, or an empty
        // string when there is no sticker.
        val label = if (isFree()) ctx.getString(R.string.free) else sticker?.label ?: ""
        // The start date is printed as day.month.year in the device's default time zone.
        ctx.getString(R.string.upcoming) + " " + label + " " + DateTimeFormat.forPattern("dd.MM.yyyy").withZone(DateTimeZone.getDefault()).print(start)

    } else {
        // When end is null or not in the future, timeAgo gives null and the whole label is null.
        val timeAgo = ctx.timeAgo(end) ?: return null
        val sticker = if (isFree()) ctx.getString(R.string.free) else sticker?.label ?: ""
        // trimEnd drops trailing whitespace from the sticker text; an empty sticker leaves the
        // label starting with a space.
        sticker.trimEnd() + " " + timeAgo
    }
    return label
}

/**
 * Matches on the component type first, then on style or default item style; unrecognised types map
 * to UNMAPPED.
 */
fun toRowType(component: CapiV2Component): CapiV2RowType {
    val capiContent = component.content
    val capiOptions = component.capiV2Options
    // Falls back to an empty string when there are no items, so an empty Component container
    // becomes CAROUSEL.
    val firstItemSourceType = component.content.items.firstOrNull()?.sourceItemType ?: ""
    val style = capiOptions.style

    return when (component.type) {
        "Carousel" -> {
            when {
                // Promo styles win over a ListContainer item style.
                style == "Promo" || style == "FullPromo" -> CapiV2RowType.MAIN_PROMO
                capiContent.defaultItemStyle == "ListContainer" -> CapiV2RowType.LIST_CONTAINER
                else -> CapiV2RowType.CAROUSEL
            }
        }
        "Grid" -> {
            when (capiContent.defaultItemStyle) {
                "CardCategory" -> CapiV2RowType.CATEGORY_CARD
                "ListItem" -> CapiV2RowType.LIST_ROW
                "CardPromo" -> CapiV2RowType.MAIN_PROMO
                else -> CapiV2RowType.GRID
            }
        }
        "TabContainer" -> CapiV2RowType.TAB_CONTAINER
        "SearchResult" -> CapiV2RowType.SEARCH_RESULT
        "CardSinglePromo" -> CapiV2RowType.MARCE_SINGLE
        "Container" -> {
            when {
                capiContent.defaultItemStyle == "SeriesHeader" -> CapiV2RowType.SERIES_HEADER
                capiContent.defaultItemStyle == "SportIcons" -> CapiV2RowType.SPORT_ICONS
                capiContent.defaultItemStyle == "CardOverview" -> CapiV2RowType.HEADER

                capiContent.defaultItemStyle == "TextDisplay" -> CapiV2RowType.TEXT_DISPLAY

                capiContent.defaultItemStyle == "Component" -> {
                    when (firstItemSourceType) {
                        "marce_single_with_bg" -> CapiV2RowType.MARCE_SINGLE
                        "marce_full" -> CapiV2RowType.MARCE_FULL
                        "marce_full_with_bg" -> CapiV2RowType.MARCE_FULL
                        "marce_single" -> CapiV2RowType.MARCE_SINGLE
                        else -> CapiV2RowType.CAROUSEL
                    }
                }

                else -> CapiV2RowType.UNMAPPED
            }
        }
        else -> CapiV2RowType.UNMAPPED
    }
}

/**
 * Treats the receiver as seconds and drops leftover seconds: 3725 gives 62 minutes, shown as "1 h
 * 2 min", and 59 gives "0 min".
 */
fun Int.formatDuration(): String? {
    return try {
        val totalMin = this / 60
        val hours = totalMin / 60
        val minutes = totalMin % 60
        if (hours < 1) {
            "$minutes min"
        } else {
            "$hours h $minutes min"
        }
    } catch (e: NumberFormatException) {
        null
    }

}

/*
 * Lists the row kinds, each with a string value; the spellings mix styles ("Promo", "GRID",
 * "search_result"), so any comparison against value must match the exact spelling.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
enum class CapiV2RowType(val value: String) {
    MAIN_PROMO("Promo"),
    CAROUSEL("Carousel"),
    GRID("GRID"),
    HEADER("HEADER"),
    MARCE_FULL("MARCE_FULL"),
    MARCE_SINGLE("MARCE_SINGLE"),
    UNMAPPED("unmapped"),
    LIST_ROW("LIST_ROW"),
    SERIES_HEADER("SeriesHeader"),
    CATEGORY_CARD("CardCategory"),
    SEARCH_RESULT("search_result"),
    SPORT_ICONS("SportIcons"),
    TAB_CONTAINER("TabContainer"),
    TEXT_DISPLAY("TextDisplay"),
    LIST_CONTAINER("ListContainer")
}

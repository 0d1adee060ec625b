/*
 * Lists the item view types, each with a distinct integer code.
 */
package app.browsing2

/**
 * The codes do not follow declaration order. For example, 10035 is declared between 1003 and 1004,
 * so ordinal order and code order differ.
 */
enum class ViewType(val type: Int) {
    EMPTY(996),
    FAILED_TO_LOAD(997),
    LOADING(998),
    UNMAPPED(999),
    PROMO_CAROUSEL(1001),
    PROMO(1002),
    CAROUSEL(1003),
    LARGE_CAROUSEL(10035),
    TEXT_DISPLAY(1004),
    CARD_HOVERBOX(1006),
    CARD_HOVERBOX_WITH_TITLE(10065),
    CARD_DEFAULT(1007),
    CARD_DEFAULT_EMPTY(10075),
    MARCE_FULL(1008),
    MARCE_SINGLE(10085),
    SPORT_ICONS(1009),
    SEARCH(1010),
    TV_GUIDE_CARD(1011),
    TV_GUIDE_ITEM(1012),
    TV_GUIDE_CONTAINER(1013),
    SPORTS_GUIDE_CARD(1014),
    SPORTS_GUIDE_ITEM(1015),
    SPORTS_GUIDE_CONTAINER(1016),
    HEADER(1018),
    TAB_CONTAINER(1019),
    NOTIFICATION_CARD(1020),
    GLOBAL_REFERENCE(1021),
    PREFERENCE_TITLE(1022),
    CONTENT_PREFERENCE(1023),
    ALERT_MESSAGE(1024)
}

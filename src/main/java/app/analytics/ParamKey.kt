/*
 * Names the Bundle keys that Analytics writes; each constant carries the exact string Firebase
 * receives.
 */
package app.analytics

enum class ParamKey(val key: String) {
    PAGE_NAME("page_name"),
    CONTENT_TITLE("content_title"),
    LOGIN_METHOD("login_method"),
    SEARCH_TERM("search_term"),
    GRID_TITLE("grid_title"),
    SURF_RECID("surf_recid"),
    CONSUMPTION_LIMIT("consumption_limit"),
    PREVIOUS_NOTIFICATION_STATUS("previous_notification_status"),
    SWIPE_DIRECTION("swipe_direction"),
    ERROR_CATEGORY("error_category"),
    ERROR_NAME("error_name"),
    CONTENT_ID("content_id"),
    CONTENT_SERIES("content_series"),
    CONTENT_OWNER("content_owner"),
    CONTENT_TYPE("content_type"),
    CONTENT_PRICING("content_pricing"),
    CONTENT_CATEGORY("content_category"),

    /**
     * camelCase keys filled by Analytics.logEvent, alongside the page_name that logEvent and
     * logEventWithPayload add to every event they send.
     */
    EVENT_CATEGORY("eventCategory"),
    EVENT_ACTION("eventAction"),
    EVENT_LABEL("eventLabel")
}

/*
 * Lists every event the app reports to Firebase and pairs each constant with the exact event name
 * that Analytics passes to FirebaseAnalytics.logEvent. Code refers to the constants, while reports
 * show the strings. Renaming a constant is a local change, but changing a string starts a new
 * event name in the data. New strings must follow Firebase's event-name rules: letters, digits and
 * underscores, starting with a letter, at most 40 characters.
 */
package app.analytics

enum class AnalyticsEvent(val eventName: String) {
    PAYWALL_VIEW("paywall_view"),
    LOGIN_START("login_start"),
    LOGIN_DONE("login_done"),
    LOGIN_SKIP("login_skip"),
    LOGIN_FAILURE("login_failure"),
    LOGIN_LOGOUT("login_logout"),

    LOGIN_CODE_VIEW("login_code_view"),
    LOGIN_CODE_DONE("login_code_done"),
    LOGIN_CODE_FAILURE("login_code_failure"),

    SHARE_VIDEO("share_video"),
    MY_LIST_ADD("my_list_add"),
    MY_LIST_REMOVE("my_list_remove"),
    VIDEO_SIMULTANEOUS_USE_ERROR("video_simultaneous_use_error"),
    PLAYER_RECOMMENDATIONS_VIEW("player_recommendations_view"),
    PLAYER_RECOMMENDATIONS_CLICK("player_recommendations_click"),
    PLAYER_RECOMMENDATIONS_REFRESH("player_recommendations_refresh"),
    SEARCH("search"),
    SEARCH_AUTOCOMPLETE("search_autocomplete"),
    /**
     * Each of the three grid categories has a view event and a click event;
     * Analytics.getViewEventForCategory and getClickEventForCategory pick them from the grid
     * label.
     */
    FRONTPAGE_GRID_VIEW("frontpage_grid_view"),
    FRONTPAGE_GRID_CLICK("frontpage_grid_click"),
    CATEGORY_GRID_VIEW("category_grid_view"),
    CATEGORY_GRID_CLICK("category_grid_click"),
    CONTENT_GRID_VIEW("content_grid_view"),
    CONTENT_GRID_CLICK("content_grid_click"),
    PROMOCAROUSEL_VIEW("promocarousel_view"),
    PROMOCAROUSEL_CLICK("promocarousel_click"),
    USER_INACTIVITY_PAUSED("user_inactivity_paused"),
    USER_INACTIVITY_RESUME("user_inactivity_resume"),
    //Sports Filter
    SPORTS_FILTER_OPEN("sports_filter_open"),
    SPORTS_FILTER_OUT("sports_filter_out"),
    SPORTS_FILTER_IN("sports_filter_in"),
    //RSS Podcast
    RSS_PODCAST_ERROR("rss_podcast_error"),
    //consumption limit
    MANAGE_SUBSCRIPTION_PROMPT("manage_subscription_prompt"),
    CONSUMPTION_LIMIT_HIT("consumption_limit_hit"),

    //Notification opt-in
    NOTIFICATIONS_ACCEPT("notifications_accept"),
    NOTIFICATIONS_DECLINE("notifications_decline"),
    NOTIFICATION_NEWEPISODE_ADD("notification_newepisode_add"),
    NOTIFICATIONS_PREPERMISSION_SHOW("notifications_prepermission_show"),
    NOTIFICATIONS_PREPERMISSION_NO("notifications_prepermission_no"),
    NOTIFICATIONS_PREPERMISSION_YES("notifications_prepermission_yes"),

    PROMOCAROUSEL_SWIPE("promocarousel_swipe"),
    RESUME_WATCHING_CLICK("resume_watching_click"),

    CATEGORY_OPEN_CLICK("category_open_click"),
    MINI_SPORTS_OPEN_CLICK("mini_sports_open_click"),
    ALL_SERIES_OPEN_CLICK("all_series_open_click"),
    CHANNEL_OPEN_CLICK("channel_open_click"),
    FAVORITES_OPEN_CLICK("favorites_open_click"),
    SPORTS_GUIDE_OPEN_CLICK("sports_guide_open_click"),

    STREAM_OPEN_CLICK("stream_open_click"),
    EPISODE_OPEN_CLICK("episode_open_click"),
    CLIP_OPEN_CLICK("clip_open_click"),
    VIDEO_START_PIP("video_start_pip"),

    AUDIOBOOK_ADD_FAVORITE("audiobook_add_favorite"),
    AUDIOBOOK_SHARE("audiobook_share"),

    //general
    ERROR("error"),

    PODCAST_START_CONTENT("podcast_start_content"),
    PODCAST_START_PREROLL("podcast_start_preroll"),
    PODCAST_START_MIDROLL("podcast_start_midroll"),
    HEARTBEAT("heartbeat"),
    PODCAST_ADD_FAVORITE("podcast_add_favorite"),
    PODCAST_REMOVE_FAVORITE("podcast_remove_favorite"),
    PODCAST_SHARE("podcast_share"),
    PODCAST_DOWNLOAD("podcast_download"),
    /**
     * Default event of Analytics.logEvent. Unlike the snake_case names above, its name is
     * camelCase, and it is sent exactly as written.
     */
    EVENT_INFO("eventInfo")
}

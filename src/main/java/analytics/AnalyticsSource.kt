package analytics

/** Where a TNT request starts; sent as the analytics context's refer. */
enum class AnalyticsSource(val refer: String) {
    ALERT("alert"),
    DEVICE_REGISTRATION("device_registration"),
    IN_APP_MESSAGES("in_app_messages"),
    IN_APP_NOTIFICATION_SETTINGS("in_app_notification_settings"),
    IN_APP_SERIES_PAGE("in_app_series_page"),
}

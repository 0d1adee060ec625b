/*
 * Paywall content kinds; value is sent as the type query parameter and returned by toString.
 */
package fi.pridarel.browsing.componentapi.api

/**
 * Content type for paywalls
 */
enum class ContentType(val value: String) {
    VIDEO("video"), STREAM("stream"), BOOK("book"), PODCAST("podcast"), CHANNEL("channel"), PLAN("plan");

    override fun toString(): String {
        return value
    }
}

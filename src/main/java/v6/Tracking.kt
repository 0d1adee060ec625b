package v6

import app.analytics.Analytics

/** Analytics of the login screens. */
object Tracking {
    fun onAuthScreenCreated() = Analytics.logEvent(category = "auth", action = "screen", label = "tv login")
}

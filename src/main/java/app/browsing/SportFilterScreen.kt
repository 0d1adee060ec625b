/*
 * Fixed analytics identity that ScreenTracker reports as an event, not as a screen.
 */
package app.browsing

import app.analytics.UserInfo

object SportFilterScreen : UserInfo {
    override val screenName: String
        get() = "sport filter"
}

/*
 * Fixed analytics screen identity for the search screen.
 */
package app.browsing

import app.analytics.UserInfo

object SearchScreen : UserInfo {
    override val screenName: String
        get() = "Haku"
}

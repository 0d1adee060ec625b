/*
 * Fixed analytics screen identity for the profile screen.
 */
package app.browsing

import app.analytics.UserInfo

object ProfileScreen : UserInfo {
    override val screenName: String
        get() = "Profiili"
}

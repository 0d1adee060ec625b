/*
 * Screen identity for analytics that carries a caller-supplied screen name.
 */
package app.browsing

import app.analytics.UserInfo

data class Grid(override val screenName: String) : UserInfo

/*
 * Screen identity for analytics that carries a caller-supplied screen name.
 */
package app.browsing

import app.analytics.UserInfo

data class Page(override val screenName: String) : UserInfo

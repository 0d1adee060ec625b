/*
 * Holds five social media strings as one immutable value; @Keep stops shrinking from removing the
 * class.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

@Keep
data class SocialMedia(val facebook: String,
                       val hashtag: String,
                       val instagram: String,
                       val readmore: String,
                       val twitter: String)

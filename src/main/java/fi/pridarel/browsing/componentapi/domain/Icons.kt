/*
 * Holds the icons IconDeserializer decodes, with failed entries already left out.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class Icons(
    val list: List<Icon>,
)

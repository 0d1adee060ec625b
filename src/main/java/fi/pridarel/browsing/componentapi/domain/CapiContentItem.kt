/*
 * Sealed base type shared by the content item data classes.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
sealed class CapiContentItem

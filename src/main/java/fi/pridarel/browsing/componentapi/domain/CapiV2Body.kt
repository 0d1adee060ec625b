/*
 * Holds one nullable text value; @Keep stops shrinkers from removing the class.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Body(val clean: String?)

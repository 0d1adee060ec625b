/*
 * Wraps an optional AdTags value in a type that can be passed as Serializable.
 */
package ads2

import fi.pridarel.core.mcc.AdTags
import java.io.Serializable

data class FreewheelAdTag(
    val freewheel: AdTags? = null
) : Serializable

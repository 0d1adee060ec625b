/*
 * Total and count integers, preserved under code shrinking by @Keep.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

@Keep
data class Meta(
        val total: Int,
        val count: Int
)

/*
 * Wraps an optional list of base products, which may be null or empty.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class DealerProduct(
        val base: List<ProductBase>?
)

/*
 * Marks a product active or inactive, with an optional note attached.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class ProductBase(
  val active: Boolean,
  val note: ProductBaseNote?
)

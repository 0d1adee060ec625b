/*
 * Wraps the products payload that a products query response carries.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class ProductsQueryData(
  val products: DealerProduct
)

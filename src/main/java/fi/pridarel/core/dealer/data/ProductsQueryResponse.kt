/*
 * Carries a query's status, message, code and success flag; data may be null.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class ProductsQueryResponse(
  val status: String,
  val message: String,
  val code: Int,
  val success: Boolean,
  val data: ProductsQueryData?
)

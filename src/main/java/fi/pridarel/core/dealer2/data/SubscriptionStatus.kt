/*
 * Lists the subscription states that Gson maps from the lowercase JSON strings shown beside each
 * constant.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

@Keep
enum class SubscriptionStatus {
  @JsonName("active") ACTIVE,

  @JsonName("inactive") INACTIVE,

  @JsonName("trialing") TRIALING,

  @JsonName("expiring") EXPIRING,

  @JsonName("external") EXTERNAL,

  @JsonName("preview") PREVIEW,
}

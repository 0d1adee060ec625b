package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import serialization.JsonName

@Keep
enum class SubscriptionStatus {
  /**
   * Each constant is matched to the lowercase string given in JsonName.
   */
  @JsonName("active") ACTIVE,

  @JsonName("inactive") INACTIVE,

  @JsonName("trialing") TRIALING,

  @JsonName("expiring") EXPIRING,

  @JsonName("external") EXTERNAL,

  @JsonName("preview") PREVIEW,
}

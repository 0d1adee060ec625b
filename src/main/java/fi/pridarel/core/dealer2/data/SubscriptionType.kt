package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import serialization.JsonName

/**
 * JsonName maps the strings core and standalone to these constants.
 */
@Keep
enum class SubscriptionType {
  @JsonName("core") CORE,

  @JsonName("standalone") STANDALONE,
}

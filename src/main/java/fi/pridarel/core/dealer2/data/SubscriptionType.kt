/*
 * Lists the two subscription kinds that Gson maps from the JSON strings "core" and "standalone".
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

@Keep
enum class SubscriptionType {
  @JsonName("core") CORE,

  @JsonName("standalone") STANDALONE,
}

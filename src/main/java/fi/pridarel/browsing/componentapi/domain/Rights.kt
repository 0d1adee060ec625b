/*
 * Holds an access right read by Gson and parcelable between Android components, with checks of its
 * type string and of its start/end window against the current time.
 */
package fi.pridarel.browsing.componentapi.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

@Keep
@Parcelize
data class Rights(
  val type: String,
  val product: String,
  @SerializedName("product_id") val productId: String?,
  val device_groups: String?,
  @JsonAdapter(DateTimeSerializer::class)
  val start: DateTime?,
  @JsonAdapter(DateTimeSerializer::class)
  val end: DateTime?,
  val sticker: CapiV2Sticker?
) : Parcelable {
  fun isFree(): Boolean {
    return type == "free"
  }

  fun isPaid(): Boolean {
    return type == "paid"
  }

  fun isUpComing(): Boolean {
    return start?.isAfterNow ?: false
  }

  /**
   * Needs both bounds, so a right missing either one is never valid, even if the other bound alone
   * would admit the current time.
   */
  fun isValid(): Boolean {
    return if (start != null && end != null) {
      start.isBeforeNow && end.isAfterNow
    } else {
      false
    }
  }
}

/*
 * Describes a target by type and value; CapiItemTypeDeserializer parses the type, and @Parcelize
 * generates the Parcelable code for passing it in bundles.
 */
package fi.pridarel.browsing.componentapi.domain

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter as JsonAdapterClass
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class CapiV2Target(
    @JsonAdapterClass(CapiItemTypeDeserializer::class) val type: CapiItemType, val value: String
) : Parcelable

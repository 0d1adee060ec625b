/*
 * Decides whether a JSON object becomes a plain item or a component, and models the item's many
 * optional fields. capiV2ContentDeserializer forwards each element to deserializeContentClass,
 * which picks the concrete class and hands the element back to Gson. The computed image properties
 * re-key the raw string-keyed maps through ImageKey.parseSize on every read, so nothing is cached.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter as b_2
import com.google.gson.annotations.SerializedName as c_2
import fk.ImageKey
import java.lang.reflect.Type

@Keep
val capiV2ContentDeserializer = JsonDeserializer { jsonElement: JsonElement, type: Type, context: JsonDeserializationContext ->
    deserializeContentClass(jsonElement, type, context)
}

// Objects carrying a "content" field are components, everything else is an item.
private fun deserializeContentClass(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): CapiV2ContentClass {
    // asJsonObject throws if the element is not a JSON object, so arrays, primitives and null fail
    // here.
    val hasContent = jsonElement.asJsonObject.has("content")
    // The requested type is ignored and only the key decides: {"id":"a"} becomes CapiV2Item, while
    // {"content":[]} becomes CapiV2Component.
    val deserializer = if (!hasContent) CapiV2Item::class.java else CapiV2Component::class.java
    return context.deserialize(jsonElement.asJsonObject, deserializer)
}

@Keep
data class CapiV2Item(
    val uuid: String = "",
    val description: String? = null,
    override val id: String = "",
    val link: CapiV2Link? = null,
    val media: Media? = null,
    @c_2("parent_id")
    val parentId: String? = null,
    @c_2("source_item_type")
    override val sourceItemType: String = "",
    val sticker: CapiV2Sticker? = null,
    val timebar: Timebar? = null,
    val title: String? = null,
    val label: String? = null,
    override val type: String = "",
    val color: String? = null,
    val buttons: List<CapiV2Button> = listOf(),
    val body: CapiV2Body? = null,
    val subtitle: String? = null,
    val disclaimer: CapiV2Disclaimer? = null,
    val items: List<CapiV2Item> = listOf(),
    val details: List<CapiV2Detail> = listOf(),
    val closable: Closable? = null,
    val upcoming: Boolean? = null,
    @c_2("title_detail")
    val titleDetail: String? = null,
    @c_2("title_time")
    val titleTime: String? = null,
    @c_2("title_time_detail")
    val titleTimeDetail: String? = null,
    val footer: String? = null,
    @c_2("persistent_title")
    val persistentTitle: Boolean? = null,
    val bgImage: Boolean = true,
    @b_2(LabelImageDeserializer::class)
    val label_image: Media? = null,
    @b_2(IconDeserializer::class)
    val icons: Icons? = null,
    @c_2("tv_ratings")
    val tvRatings: TvRatings? = null,
    val rights: List<Rights>? = null,
    val collapsibleDescription: Boolean? = null,
    @c_2("publish_date")
    val publishDate: Int? = null,
    val duration: Long? = null,
    val markup: String? = null,
    @c_2("label_link")
    val labelLink: CapiV2Link? = null,
) : CapiV2ContentClass() {

    // This is an exact, case-sensitive match, and the empty default makes it false when the key is
    // absent.
    val isBroadcast: Boolean
        get() = sourceItemType == "broadcast"

    // The map is empty when media or its bgImages is missing, and if two raw keys parse to the
    // same ImageKey, the later entry wins.
    val bgImages: Map<ImageKey, String>
        get() = media?.bgImages?.mapKeys { ImageKey.parseSize(it.key) } ?: mapOf()

    // Square images take precedence over the regular images.
    val images: Map<ImageKey, String>
        get() {
            val normal = media?.images?.mapKeys { ImageKey.parseSize(it.key) }
            val square = media?.squareImages?.mapKeys { ImageKey.parseSize(it.key) }
            // A non-null squareImages wins even when it is empty: squareImages = {} with images =
            // {"w":"u"} yields an empty map.
            return square ?: normal ?: mapOf()
        }

    // Reads label_image, which LabelImageDeserializer parses, and re-keys its images the same way.
    val labelImages: Map<ImageKey, String>
        get() = label_image?.images?.mapKeys { ImageKey.parseSize(it.key) } ?: mapOf()

    // Works like images but never swaps in square images.
    val normalImages: Map<ImageKey, String>
        get() = media?.images?.mapKeys { ImageKey.parseSize(it.key) } ?: mapOf()
}

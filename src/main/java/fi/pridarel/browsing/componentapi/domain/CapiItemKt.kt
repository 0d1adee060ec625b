@file:JvmName("CapiItemKt")

package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

// Objects with an "items" array are component items, everything else is a card item.
@Keep
val capiContentDeserializer: JsonDeserializer<CapiContentItem> = JsonDeserializer { jsonElement: JsonElement, _: Type, context: JsonDeserializationContext ->
    val jo = jsonElement.asJsonObject
    // Deserializing the concrete class avoids re-entering this deserializer. An "items": null key
    // still selects the component item.
    context.deserialize(
            jo,
            if (jo.has("items"))
                CapiContentComponentItem::class.java
            else CapiCardItem::class.java) as CapiContentItem
}

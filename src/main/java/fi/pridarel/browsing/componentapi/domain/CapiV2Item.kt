package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Register this for CapiV2ContentClass only; binding it to either subclass would make the
 * delegation below call itself.
 */
@Keep
val capiV2ContentDeserializer = JsonDeserializer { jsonElement: JsonElement, type: Type, context: JsonDeserializationContext ->
    deserializeContentClass(jsonElement, type, context)
}

// Objects carrying a "content" field are components, everything else is an item.
private fun deserializeContentClass(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): CapiV2ContentClass {
    // Non-object JSON, such as an array, throws here.
    val hasContent = jsonElement.asJsonObject.has("content")
    // Presence alone decides, so even "content": null selects CapiV2Component.
    val deserializer = if (!hasContent) CapiV2Item::class.java else CapiV2Component::class.java
    return context.deserialize(jsonElement.asJsonObject, deserializer)
}

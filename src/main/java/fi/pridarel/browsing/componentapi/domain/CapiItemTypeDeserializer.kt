/*
 * Turns a JSON element into the CapiItemType whose value equals the element's string, checking the
 * constants in declaration order; a string that matches none is logged and mapped to NONE.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import logging.Log2

@Keep
class CapiItemTypeDeserializer : JsonDeserializer<CapiItemType> {
    override fun deserialize(
            json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): CapiItemType {
        var target: CapiItemType? = null
        for (type in CapiItemType.values()) {
            // A null element is compared as an empty string instead of being read.
            if (type.value == if (json != null) json.asString ?: "" else "") {
                target = type
                break
            }
        }

        if (target == null) {
            Log2.instance.log("Invalid CapiItemType: " + json?.asString);
            target = CapiItemType.NONE
        }
        return target
    }
}

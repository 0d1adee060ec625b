/*
 * Gson deserializer that turns a JSON number of epoch seconds into a Joda DateTime in the default
 * time zone; null or non-primitive input gives null, and a value such as 90 becomes 90000
 * milliseconds.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@Keep
class DateTimeSerializer : JsonDeserializer<DateTime> {
    // The JSON value holds seconds, DateTime expects milliseconds
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): DateTime? =
        if (json != null && json.isJsonPrimitive) DateTime(json.asJsonPrimitive.asLong * 1000L, DateTimeZone.getDefault()) else null
}

/*
 * Gson serializer for the sealed HistoryItemBody that serializes each value against its concrete
 * subclass type, so the subclass's own fields are written instead of only those of the declared
 * base type.
 */
package history

import com.google.gson.JsonSerializer
import fi.pridarel.core.history.HistoryItemBody

val adapter: JsonSerializer<HistoryItemBody> = JsonSerializer { historyItemBody, _, serializationContext ->
    when (historyItemBody) {
        is  HistoryItemBody.ContentHistoryItemBody -> serializationContext.serialize(
                historyItemBody,
                HistoryItemBody.ContentHistoryItemBody::class.java
        )
        is  HistoryItemBody.VideoHistoryItemBody -> serializationContext.serialize(
                historyItemBody,
                HistoryItemBody.VideoHistoryItemBody::class.java
        )
    }
}

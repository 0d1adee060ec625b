/*
 * Provides a Gson JsonSerializer for HistoryItemBody values, exposed through a static getter. It
 * chooses the concrete subclass of each item and hands the item back to the serialization context
 * with that class.
 */
package fi.telbetra.network.history;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import nf.NoWhenBranchMatchedException;

public final class HistoryApi2Kt {
    /**
     * The lambda only forwards to serializeHistoryItem, and the type argument it passes is not
     * used there.
     */
    private static final JsonSerializer<HistoryItemBody> historyItemDeserializer = (src, type, context) -> serializeHistoryItem(
            src, type, context);

    public static final JsonSerializer<HistoryItemBody> getHistoryItemDeserializer() {
        return historyItemDeserializer;
    }

    // Serializes with the concrete subtype so that the subclass fields are written.
    private static final JsonElement serializeHistoryItem(HistoryItemBody src, Type type,
            JsonSerializationContext context) {
        Class<?> bodyClass;
        if (src instanceof HistoryItemBody.ContentHistoryItemBody) {
            bodyClass = HistoryItemBody.ContentHistoryItemBody.class;
        } else {
            // A null src, or any subclass other than the two listed, fails both instanceof checks
            // and ends at this throw without being serialized.
            if (!(src instanceof HistoryItemBody.VideoHistoryItemBody)) {
                throw new NoWhenBranchMatchedException();
            }
            bodyClass = HistoryItemBody.VideoHistoryItemBody.class;
        }
        // The incoming type argument is discarded, so this explicit class alone decides which
        // fields the context writes.
        return context.serialize(src, bodyClass);
    }
}

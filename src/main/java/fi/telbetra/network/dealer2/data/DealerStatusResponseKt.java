/*
 * Holds one lambda of type k_2<DealerStatusResponse> that reads the element's "success" field. It
 * uses that value to ask context.a to build either DealerStatusResponse.Success or
 * DealerStatusResponse.Error from the same object.
 */
package fi.telbetra.network.dealer2.data;

import com.google.gson.j_2;
import com.google.gson.k_2;
import com.google.gson.l_2;
import com.google.gson.o_2;

import java.lang.reflect.Type;

public final class DealerStatusResponseKt {
    private static final k_2<DealerStatusResponse> dealerStatusResponseDeserializer = (l_2 jsonElement, Type type, j_2 context) -> {
        o_2 jsonObject;
        Class cls;
        // A "success" value that cannot be read as a boolean is treated as an error response
        boolean success;
        try {
            success = jsonElement.l().K("success").h();
        } catch (RuntimeException e) {
            success = false;
        }
        // A true value picks Success; false, or any runtime failure while reading the field, picks
        // Error.
        if (success) {
            jsonObject = jsonElement.l();
            cls = DealerStatusResponse.Success.class;
        } else {
            jsonObject = jsonElement.l();
            cls = DealerStatusResponse.Error.class;
        }
        // Both branches pass the same whole object and differ only in the target class, so the
        // chosen subclass reads every field itself.
        return (DealerStatusResponse) context.a(jsonObject, cls);
    };

    public static final k_2<DealerStatusResponse> getDealerStatusResponseDeserializer() {
        return dealerStatusResponseDeserializer;
    }
}

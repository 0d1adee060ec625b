/*
 * Parses each structure response body from the source observable into a tree of components.
 * resolveAll walks the "components" array recursively: a SearchItem keeps its source, a
 * ResultGroup recurses into its own "components". A missing label becomes an empty string and a
 * missing or unknown formatter null.
 */
package components;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import formatting.Formatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Turns a page structure of the structure API ({"components": [{"type", "label", "formatter", "source",
 * "components"}]}) into components: a "SearchItem" or a "ResultGroup" with its children; other types are skipped.
 */
public class ComponentResolver {

    public Observable<List<Component>> resolve(Observable<ResponseBody> structure, Fragment fragment) {
        // body.string() reads the whole body; an IOException is rethrown unchecked so the
        // observable ends with an error.
        return structure.map(body -> {
            try {
                return resolveAll(JsonParser.parseString(body.string()).getAsJsonObject());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static List<Component> resolveAll(JsonObject parent) {
        List<Component> components = new ArrayList<>();
        // No "components" key gives an empty list, which ends the recursion for leaf groups.
        if (parent.has("components")) {
            for (JsonElement element : parent.getAsJsonArray("components")) {
                JsonObject c = element.getAsJsonObject();
                String label = c.has("label") ? c.get("label").getAsString() : "";
                Formatter formatter = c.has("formatter") ? formatterOf(c.get("formatter").getAsString()) : null;
                // A missing type gives an empty string, which matches neither branch, so the
                // element is dropped.
                String type = c.has("type") ? c.get("type").getAsString() : "";
                if (type.equals("SearchItem"))
                    components.add(new SearchItem(label, formatter, c.has("source") ? c.get("source").getAsString() : null));
                else if (type.equals("ResultGroup"))
                    components.add(new ResultGroup(label, formatter, resolveAll(c)));
            }
        }
        return components;
    }

    /**
     * Exact, case-sensitive match on the enum names; an unknown name gives null where valueOf
     * would throw.
     */
    private static Formatter formatterOf(String name) {
        for (Formatter f : Formatter.values())
            if (f.name().equals(name)) return f;
        return null;
    }
}

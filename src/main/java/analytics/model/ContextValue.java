/*
 * Exposes the string a shared context map holds under contextKey; a null map or a missing entry
 * counts as no value, and toString then returns an empty string.
 */
package analytics.model;

import java.io.Serializable;
import java.util.Map;

public class ContextValue implements Serializable {
    public Map<String, String> context;

    private String contextKey;

    public String getContextKey() {
        return contextKey;
    }

    public boolean hasContextValue() {
        return context != null && context.get(contextKey) != null;
    }

    @Override
    public String toString() {
        if (context != null) {
          String value = context.get(contextKey);
          if (value != null) {
              return value;
          }
        }
        return "";
    }
}

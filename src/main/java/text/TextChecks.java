/*
 * Treats null and zero-length strings alike as empty.
 */
package text;

public final class TextChecks {
    private TextChecks() {
    }

    /** Null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

package components;

import formatting.Formatter;

/** A component of a page structure from the structure API. */
public class Component {
    public final CharSequence label;
    /** Null when the structure names none (or one this app doesn't know). */
    public final Formatter formatter;

    public Component(CharSequence label, Formatter formatter) {
        this.label = label;
        this.formatter = formatter;
    }
}

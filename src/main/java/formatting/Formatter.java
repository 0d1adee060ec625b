package formatting;

/** How a component of a structure shows its content (the structure's "formatter" field). */
public enum Formatter {
    SearchResults
}

/*
 * Immutable holder of an isFavorite flag and start and end strings, kept as raw text with no
 * parsing and no check that start comes before end.
 */
package fi.telbetra.network.capi;

import j9.c_2;

public final class Rules {
    private final String end;
    @c_2("is_favorite")
    private final Boolean isFavorite;
    private final String start;

    public Rules(Boolean is_favorite, String start, String end) {
        this.isFavorite = is_favorite;
        this.start = start;
        this.end = end;
    }

    public final String getEnd() {
        return this.end;
    }

    public final String getStart() {
        return this.start;
    }

    /**
     * Returns the boxed Boolean, so a caller that unboxes it must handle null.
     */
    public final Boolean isFavorite() {
        return this.isFavorite;
    }
}

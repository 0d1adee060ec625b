/*
 * Immutable holder of timing data for a content item: start and end as boxed Longs, an Integer
 * position, a type string, and content and parent ids. Nothing is validated, so any field may be
 * null and start need not precede end.
 */
package fi.telbetra.network.capi;

import j9.c_2;

public final class Timebar {
    @c_2("content_id")
    private final String contentId;
    private final Long end;
    @c_2("parent_id")
    private final String parentId;
    private final Integer position;
    private final Long start;
    private final String type;

    /**
     * The order is end, parentId, start, position, type, contentId; end comes before start, so the
     * two Longs are easy to swap by mistake.
     */
    public Timebar(Long end, String parentId, Long start, Integer position, String type, String contentId) {
        this.end = end;
        this.parentId = parentId;
        this.start = start;
        this.position = position;
        this.type = type;
        this.contentId = contentId;
    }

    public final String getContentId() {
        return this.contentId;
    }

    public final Long getEnd() {
        return this.end;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final Integer getPosition() {
        return this.position;
    }

    public final Long getStart() {
        return this.start;
    }

    public final String getType() {
        return this.type;
    }
}

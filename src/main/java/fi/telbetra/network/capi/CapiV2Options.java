/*
 * Immutable set of display options for a component, with every value boxed or a reference, so any
 * of them may be null. The constructor does no checks or defaults, and the getters return exactly
 * what was passed in. Only autoloadMore, hideComponent, moreLink and preloadItems carry c_2 names.
 */
package fi.telbetra.network.capi;

import j9.c_2;

import java.util.Map;

public final class CapiV2Options {
    private final Boolean active;
    @c_2("auto_load_more")
    private final Boolean autoloadMore;
    @c_2("hide_component")
    private final Boolean hideComponent;
    @c_2("more_link")
    private final CapiV2MoreLink moreLink;
    @c_2("preload_items")
    private final Boolean preloadItems;

    private final Map<String, String> headers;

    private final Integer limit;
    private final String style;

    /**
     * Arguments go in the order style, more_link, auto_load_more, preload_items, hide_component,
     * limit, active, headers, which differs from the field order; the four Booleans can be swapped
     * without a compile error. The headers map is stored by reference, not copied.
     */
    public CapiV2Options(String style, CapiV2MoreLink more_link, Boolean auto_load_more, Boolean preload_items,
                         Boolean hide_component, Integer limit, Boolean active, Map<String, String> headers) {
        this.style = style;
        this.moreLink = more_link;
        this.autoloadMore = auto_load_more;
        this.preloadItems = preload_items;
        this.hideComponent = hide_component;
        this.limit = limit;
        this.active = active;
        this.headers = headers;
    }

    public final Boolean getActive() {
        return this.active;
    }

    public final Boolean getAutoloadMore() {
        return this.autoloadMore;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final Boolean getHideComponent() {
        return this.hideComponent;
    }

    public final Integer getLimit() {
        return this.limit;
    }

    public final CapiV2MoreLink getMoreLink() {
        return this.moreLink;
    }

    public final Boolean getPreloadItems() {
        return this.preloadItems;
    }

    public final String getStyle() {
        return this.style;
    }
}

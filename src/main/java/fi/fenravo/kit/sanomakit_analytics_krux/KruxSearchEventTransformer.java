/*
 * Builds Krux page attributes for a SearchView. It uses a fixed search type and page name, and
 * adds the search terms and an optional category.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;

class KruxSearchEventTransformer extends KruxBaseEventTransformer<SearchView> {
    private static final String PARAM_TYPE_SEARCH = "search";

    KruxSearchEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    Bundle getPageAttributesFromEvent(SearchView event) {
        final Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putString("type", PARAM_TYPE_SEARCH);
        pageAttributes.putString("terms", event.getTerms());
        // Unlike the section-based transformers, the single category is used as is, without
        // lowercasing, for both cat and fullcat. A null or empty category leaves both keys unset.
        if (!TextUtils.isEmpty(event.getCategory())) {
            pageAttributes.putString("cat", event.getCategory());
            pageAttributes.putString("fullcat", event.getCategory());
        }

        return pageAttributes;
    }

    @Override
    String getPageNameFromEvent(SearchView event) {
        return PARAM_TYPE_SEARCH;
    }
}

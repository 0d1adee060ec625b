/*
 * Shared base for ContentView transformers. The page name is the lowercased first section, and the
 * page attributes gain the visibility time plus cat and fullcat built from the section hierarchy.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;

import java.util.Arrays;

class KruxBaseContentEventTransformer<E extends ContentView> extends KruxBaseEventTransformer<E> {

    KruxBaseContentEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    String getPageNameFromEvent(E event) {
        // Sections {"News","Sports"} give the page name "news", and a null or empty hierarchy
        // gives "".
        return getMainSectionFromEvent(event.getSectionHierarchy());
    }

    @Override
    Bundle getPageAttributesFromEvent(E event) {
        final Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putLong("time", event.getVisibilityTime());

        final String[] sections = getPreparedCategoriesFromEvent(event.getSectionHierarchy());
        addItemToBundle(pageAttributes, "cat", Arrays.asList(sections));
        pageAttributes.putString("fullcat", concatenateSections(sections));

        return pageAttributes;
    }
}

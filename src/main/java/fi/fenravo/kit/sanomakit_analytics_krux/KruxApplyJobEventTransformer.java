/*
 * Turns a ContactSellerEvent into Krux attributes for an apply_job page. The shared page
 * attributes come from KruxBaseEventTransformer, and this class adds type, content id and the
 * lowercased section hierarchy.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;

import java.util.Arrays;

class KruxApplyJobEventTransformer extends KruxBaseEventTransformer<ContactSellerEvent> {
    private static final String PARAM_TYPE_CONTACT_SELLER = "apply_job";

    KruxApplyJobEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    Bundle getPageAttributesFromEvent(ContactSellerEvent event) {
        final Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putString("type", PARAM_TYPE_CONTACT_SELLER);
        pageAttributes.putString("cid", event.getId());

        // Sections {"Jobs","IT"} give cat "jobs,it" and fullcat "jobs/it". An empty hierarchy
        // leaves cat unset but still writes fullcat as "".
        final String[] sections = getPreparedCategoriesFromEvent(event.getSectionHierarchy());
        addItemToBundle(pageAttributes, "cat", Arrays.asList(sections));
        pageAttributes.putString("fullcat", concatenateSections(sections));

        return pageAttributes;
    }

    @Override
    String getPageNameFromEvent(ContactSellerEvent event) {
        // The page name is the fixed type string, not a section.
        return PARAM_TYPE_CONTACT_SELLER;
    }
}

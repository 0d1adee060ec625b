/*
 * Turns a ContactSellerEvent into Krux attributes for a contact_seller page. The shared attributes
 * come from KruxBaseEventTransformer, followed by type, content id and the lowercased section
 * hierarchy as cat and fullcat.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;

import java.util.Arrays;

class KruxContactSellerEventTransformer extends KruxBaseEventTransformer<ContactSellerEvent> {
    private static final String PARAM_TYPE_CONTACT_SELLER = "contact_seller";

    KruxContactSellerEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    Bundle getPageAttributesFromEvent(ContactSellerEvent event) {
        final Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putString("type", PARAM_TYPE_CONTACT_SELLER);
        pageAttributes.putString("cid", event.getId());

        // {"Cars","Used"} becomes cat "cars,used" and fullcat "cars/used". An empty hierarchy
        // leaves cat unset and sets fullcat to "".
        final String[] sections = getPreparedCategoriesFromEvent(event.getSectionHierarchy());
        addItemToBundle(pageAttributes, "cat", Arrays.asList(sections));
        pageAttributes.putString("fullcat", concatenateSections(sections));

        return pageAttributes;
    }

    @Override
    String getPageNameFromEvent(ContactSellerEvent event) {
        // The page name is the fixed type string rather than a section, unlike in the content
        // transformers.
        return PARAM_TYPE_CONTACT_SELLER;
    }
}

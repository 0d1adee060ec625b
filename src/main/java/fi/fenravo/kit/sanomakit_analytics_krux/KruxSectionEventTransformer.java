/*
 * Builds Krux attributes for a SectionView on top of the content base, which supplies the page
 * name, time and categories. Only the type differs between sections.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;

class KruxSectionEventTransformer extends KruxBaseContentEventTransformer<SectionView> {
    private static final String PARAM_TYPE_CATEGORY = "category";
    private static final String PARAM_TYPE_FRONTPAGE = "frontpage";

    KruxSectionEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    Bundle getPageAttributesFromEvent(SectionView event) {
        final Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        // Front pages get "frontpage", and every other section gets "category".
        pageAttributes.putString("type", event.isFrontPage() ? PARAM_TYPE_FRONTPAGE : PARAM_TYPE_CATEGORY);

        return pageAttributes;
    }
}

/*
 * Builds the page attributes that every Krux event shares: the info ordinal, the Leiki keyword
 * lists joined with commas, and custom parameters under a cp_ prefix. Subclasses call super first
 * and then add their own keys, so a later put with the same key replaces the earlier one.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.List;
import java.util.Map;

abstract class KruxBaseEventTransformer<E extends Event> extends KruxEventTransformer<E> {
    private static final String PREFIX_CUSTOM_PARAMETER = "cp_";

    KruxBaseEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    Bundle getPageAttributesFromEvent(E event) {
        final Bundle pageAttributes = new Bundle();

        // The value is stored as an ordinal, so reordering the constants of that type changes the
        // stored numbers.
        if (event.getInfo() != null) {
            pageAttributes.putInt("info", event.getInfo().ordinal());
        }

        // Each list key is written only when its list is non-empty. Otherwise a warning is logged
        // and the key stays absent.
        if (event.getLeikiInformation() != null) {
            addItemToBundle(pageAttributes, "kwLoc", event.getLeikiInformation().getLeikiLocation());
            addItemToBundle(pageAttributes, "kwComp", event.getLeikiInformation().getLeikiCompany());
            addItemToBundle(pageAttributes, "kwInd", event.getLeikiInformation().getLeikiIndustry());
            addItemToBundle(pageAttributes, "kwCont", event.getLeikiInformation().getLeikiContent());
            addItemToBundle(pageAttributes, "kwIab2", event.getLeikiInformation().getLeikiIAB());
            addItemToBundle(pageAttributes, "brandsf", event.getLeikiInformation().getLeikiSmartSegments());
        }

        // The same map also goes into the user attributes in KruxEventTransformer, where it has no
        // prefix and empty values are not filtered out.
        Map<String, String> customParameters = event.getCustomParameters(BackendType.KRUX, isStrictMode);
        if (customParameters != null && !customParameters.isEmpty()) {
            for (Map.Entry<String, String> customParameterEntry : customParameters.entrySet()) {
                addCustomItemToBundle(pageAttributes, customParameterEntry.getKey(), customParameterEntry.getValue());
            }
        }

        return pageAttributes;
    }

    /**
     * Joins with commas, so [a, b] becomes "a,b".
     */
    void addItemToBundle(Bundle bundle, String key, List<String> values) {
        if (values == null || values.isEmpty()) {
            SKLogger.log(SKLogger.LogType.WARNING, "Values are null or empty for " + key);
        } else {
            bundle.putString(key, TextUtils.join(",", values));
        }
    }

    private void addCustomItemToBundle(Bundle bundle, String key, String value) {
        // The key "brand" with value "x" is stored as "cp_brand". A null or empty key or value is
        // dropped silently.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            // skip when null or empty
        } else {
            // Put custom parameters using the cp_ prefix.
            bundle.putString(PREFIX_CUSTOM_PARAMETER + key, value);
        }
    }
}

/*
 * The transform method assembles one KruxAnalyticsEvent from two parts. Subclasses supply the page
 * name and page attributes, and this class builds the user attributes from the stored user id, the
 * ad id and the event's custom parameters. userId and fenravoAdId are held state that every
 * transform reads, so they must be set beforehand to appear. The class also provides the helpers
 * subclasses use to lowercase and join section hierarchies.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.Locale;
import java.util.Map;

abstract class KruxEventTransformer<E extends Event> {
    private static final CharSequence FULL_CATEGORY_DELIMITER = "/";

    private String userId;
    private String fenravoAdId;
    /**
     * Passed to getCustomParameters when building both the page attributes and the user
     * attributes.
     */
    boolean isStrictMode;

    KruxEventTransformer(boolean isStrictMode) {
        this.isStrictMode = isStrictMode;
    }

    KruxAnalyticsEvent transform(E event) {
        final KruxAnalyticsEvent krux = new KruxAnalyticsEvent();
        krux.setPageName(getPageNameFromEvent(event));
        krux.setPageAttributes(getPageAttributesFromEvent(event));
        krux.setUserAttributes(getUserAttributesFromEvent(event));

        return krux;
    }

    private Bundle getUserAttributesFromEvent(E event) {
        final Bundle userAttributes = new Bundle();

        addUserAttributes(userAttributes);

        Map<String, String> customParameters = event.getCustomParameters(BackendType.KRUX, isStrictMode);
        if (customParameters != null && !customParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                // Custom parameters go in here with their raw keys, unlike the cp_-prefixed copies
                // in the page attributes. These puts run after userID and saID, so a custom key
                // with either name replaces that value.
                userAttributes.putString(entry.getKey(), entry.getValue());
            }
        }

        return userAttributes;
    }

    private void addUserAttributes(Bundle userAttributes) {
        if (!TextUtils.isEmpty(userId)) {
            userAttributes.putString("userID", userId);
        }

        if (!TextUtils.isEmpty(fenravoAdId)) {
            userAttributes.putString("saID", fenravoAdId);
        }
    }

    abstract String getPageNameFromEvent(E event);

    abstract Bundle getPageAttributesFromEvent(E event);

    /**
     * Uses Locale.ROOT so the result does not depend on the device locale. Every element must be
     * non-null, and a null or empty input gives an empty array.
     */
    String[] getPreparedCategoriesFromEvent(String... categories) {
        if (categories == null || categories.length == 0) {
            return new String[0];
        }

        String[] preparedCategories = new String[categories.length];

        for (int i = 0; i < categories.length; i++) {
            preparedCategories[i] = categories[i].toLowerCase(Locale.ROOT);
        }

        return preparedCategories;
    }

    String getMainSectionFromEvent(String... categories) {
        if (categories == null || categories.length == 0) {
            return "";
        }

        return categories[0].toLowerCase(Locale.ROOT);
    }

    String concatenateSections(String... sections) {
        if (sections == null || sections.length == 0) {
            return "";
        }

        // {"news","sports"} joins to "news/sports".
        return TextUtils.join(FULL_CATEGORY_DELIMITER, sections);
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setFenravoAdId(String fenravoAdId) {
        this.fenravoAdId = fenravoAdId;
    }
}

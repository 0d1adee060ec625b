/*
 * Builds Krux page attributes for an ArticleView. KruxBaseContentEventTransformer supplies time,
 * cat, fullcat and a page name from the first section, and this class adds the article id and the
 * article type.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;

class KruxArticleEventTransformer extends KruxBaseContentEventTransformer<ArticleView> {
    private static final String PARAM_TYPE_ARTICLE = "article";

    KruxArticleEventTransformer(boolean isStrictMode) {
        super(isStrictMode);
    }

    @Override
    Bundle getPageAttributesFromEvent(ArticleView event) {
        final Bundle pageAttributes = super.getPageAttributesFromEvent(event);
        pageAttributes.putString("cid", event.getId());
        pageAttributes.putString("type", PARAM_TYPE_ARTICLE);

        return pageAttributes;
    }
}

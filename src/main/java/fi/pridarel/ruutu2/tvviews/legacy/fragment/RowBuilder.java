package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import components.SearchItem;
import fi.pridarel.ruutu2.RuutuApplication;
import rx.Observable;

/**
 * Builds the result row of a search item: its COS listing, with each {key} of the source filled from the row's
 * and the search's parameters (the row's win), at most {@code limit} results.
 */
public class RowBuilder {
    private final ResultsHelper helper;
    private final int limit;

    public RowBuilder(ResultsHelper helper, Fragment fragment, int limit) {
        this.helper = helper;
        this.limit = limit;
    }

    /** Null for a search item without a listing. */
    public SearchResultRow build(SearchItem item, Observable<? extends Map<String, String>> current, Observable<? extends Map<String, String>> global) {
        if (item.source == null) return null;
        String base = RuutuApplication.Companion.getEnv().pridarelEnv.getBackendProfile().getDynamicGatlingApiUrl();
        return new SearchResultRow(Observable.combineLatest(global, current, (g, c) -> {
            Map<String, String> params = new HashMap<>(g);
            params.putAll(c);
            String url = item.source;
            for (Map.Entry<String, String> p : params.entrySet()) url = url.replace("{" + p.getKey() + "}", encode(p.getValue()));
            return base + url + (url.contains("?") ? "&" : "?") + "limit=" + limit;
        }).switchMap(url -> RuutuApplication.Companion.getEnv().dynamicGatlingApiRepository.listingAsV1Observable(url, helper::parse)));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

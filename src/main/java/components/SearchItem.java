package components;

import formatting.Formatter;

/** A search results listing: a COS listing path whose {search_term} the query fills, e.g. series/2/?search_term={search_term}. */
public class SearchItem extends Component {
    public final String source;

    public SearchItem(CharSequence label, Formatter formatter, String source) {
        super(label, formatter);
        this.source = source;
    }
}

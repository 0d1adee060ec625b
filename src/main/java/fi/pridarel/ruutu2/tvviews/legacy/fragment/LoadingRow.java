package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.leanback.widget.Row;

/** The row shown while the details' rows load. */
public final class LoadingRow extends Row {
    public static final LoadingRow INSTANCE = new LoadingRow();
}

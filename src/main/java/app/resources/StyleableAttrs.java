package app.resources;

import com.thirdpresence.ruutu.R;

/** Styleable attribute sets of the app's custom views. */
public final class StyleableAttrs {
    public static final int[] RuutuCardView = R.styleable.RuutuCardView;
    public static final int[] attrIdGroup136 = R.styleable.PinEntryView;
    public static final int[] CustomFontButton = R.styleable.CustomFontButton;
}

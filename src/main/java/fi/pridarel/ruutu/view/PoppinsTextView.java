/*
 * Sets the text view font from assets according to the textStyle attribute: Poppins-Medium when
 * bold, Poppins-Light otherwise.
 */
package fi.pridarel.ruutu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Sets Poppins as the font of the textview, supporting Light (default) and Meduim (bold).
 */
public class PoppinsTextView extends AppCompatTextView {

    public PoppinsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
        // textStyle is a flag value, so bold together with italic (3) is not equal to BOLD and
        // gets the Light font.
        boolean bold = a.getInt(0, 0) == Typeface.BOLD;
        String fontName = bold ? "Poppins-Medium.ttf" : "Poppins-Light.ttf";

        // Each new view loads its own Typeface from assets.
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        a.recycle();
    }
}

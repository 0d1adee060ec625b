/*
 * Text view that replaces its typeface with a Poppins font loaded from app assets, chosen from the
 * textStyle attribute given in XML.
 */
package fi.pridarel.ruutu2.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PoppinsTextView extends AppCompatTextView {
    public PoppinsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    private void applyFont (Context context, AttributeSet attrs) {
        int[] attributes = new int[] {
                android.R.attr.textStyle
        };

        TypedArray typedArray = context.obtainStyledAttributes(attrs, attributes);
        // Only an exact bold style selects Poppins-Medium; normal, italic or bold|italic all
        // select Poppins-Light.
        final boolean isLight =
                typedArray.getInt(0, Typeface.NORMAL) == Typeface.BOLD;
        final String fontPath = isLight ? "Poppins-Medium.ttf" : "Poppins-Light.ttf";

        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        setTypeface(tf);
        // Recycled after the value is read, as TypedArray requires.
        typedArray.recycle();
    }
}

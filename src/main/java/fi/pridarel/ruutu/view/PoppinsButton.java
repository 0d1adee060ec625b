/*
 * Sets the button font from assets according to the textStyle attribute: Poppins-SemiBold when
 * bold, Poppins-Medium otherwise.
 */
package fi.pridarel.ruutu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Sets Poppins as the font of the button, supporting Meduim (default) and SemiBold.
 */
public class PoppinsButton extends AppCompatButton {

    public PoppinsButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
        // textStyle is a flag value, so bold together with italic (3) is not equal to BOLD and
        // gets the Medium font.
        boolean bold = a.getInt(0, 0) == Typeface.BOLD;
        String fontName = bold ? "Poppins-SemiBold.ttf" : "Poppins-Medium.ttf";

        // Each new button loads its own Typeface from assets.
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        a.recycle();
    }
}

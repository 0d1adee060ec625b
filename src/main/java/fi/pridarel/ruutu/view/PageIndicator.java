/*
 * Radio group that shows one indicator button per page. setPageCount rebuilds the buttons and
 * checks the first one; setCurrentItem checks one button, wrapping the index around the page
 * count.
 */
package fi.pridarel.ruutu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.res.R;

public class PageIndicator extends RadioGroup {

    private int layoutResId;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        // Index 0 of the PageIndicator styleable gives an optional layout for each button; 0 means
        // plain RadioButtons are created instead.
        layoutResId = a.getResourceId(0, 0);
        a.recycle();
    }

    public void setPageCount(int count) {
        removeAllViews();

        // With one or no pages the group is left empty, so setCurrentItem(0) below clears the
        // check.
        if (count > 1) { // Hide indicator when only 1 or 0 pages
            for (int i = 0; i < count; i++) {
                addView(createIndicatorButton());
            }
        }

        setCurrentItem(0);
        requestLayout();
    }

    private RadioButton createIndicatorButton() {
        RadioButton button;
        if (layoutResId != 0) {
            // The group is passed as parent so the layout params are resolved, but the button is
            // not attached; setPageCount adds it.
            button = (RadioButton) LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        } else {
            button = new RadioButton(getContext(), null);
        }

        // Buttons are not clickable, so taps never change the checked page; only setCurrentItem
        // does.
        button.setClickable(false);

        return button;
    }

    public void setCurrentItem(int itemIndex) {
        RadioButton button = (RadioButton) getChildAt(wrapIndex(itemIndex));
        if (button != null) {
            button.setChecked(true);
        } else {
            clearCheck();
        }
    }

    /**
     * Wraps the index in both directions: with 5 buttons, -1 % 5 = -1 becomes 4, and 7 becomes 2.
     * An empty group returns 0, where getChildAt gives null and setCurrentItem clears the check.
     */
    private int wrapIndex(int index) {
        if (getChildCount() == 0) {
            return 0;
        }

        index = index % getChildCount();

        if (index < 0) {
            return index + getChildCount();
        } else {
            return index;
        }
    }
}

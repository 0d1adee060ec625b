/*
 * Image view that implements Checkable: the checked flag is added to its drawable state as
 * state_checked, so state-list drawables can show a checked look.
 */
package fi.pridarel.ruutu.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot makes room for state_checked; without it, mergeDrawableStates would have
        // no space to add the state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early when nothing changes avoids a needless drawable refresh and layout pass.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawableState();
        requestLayout();
    }
}

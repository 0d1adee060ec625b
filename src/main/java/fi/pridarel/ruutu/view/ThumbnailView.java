/*
 * Image view that sizes itself to a fixed aspect ratio, 16:9 unless the attributes set another.
 * onMeasure derives the missing dimension from the one the parent gives, or fits both inside the
 * given bounds, and then passes exact sizes to super.
 */
package fi.pridarel.ruutu.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.thirdpresence.ruutu.R;

public class ThumbnailView extends AppCompatImageView {

    private int aspectWidth = 16;
    private int aspectHeight = 9;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);

        // Index 1 gives the width part and index 0 the height part. Math.max(1, …) keeps both at
        // least 1, so the divisions in onMeasure never divide by zero.
        aspectWidth = Math.max(1, a.getInt(1, 16));
        aspectHeight = Math.max(1, a.getInt(0, 9));

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both EXACTLY and AT_MOST count as set, so an AT_MOST limit is used as the size and the
        // view fills the available space.
        boolean widthSpecSet = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        boolean heightSpecSet = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED;

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Integer division truncates: width 100 at 16:9 gives 900 / 16 = 56.
        int ideal = width * aspectHeight / aspectWidth;

        if (widthSpecSet && heightSpecSet) {
            // Width and height are specified, make it fit exactly inside
            if (ideal > height) {
                width = height * aspectWidth / aspectHeight;
            } else {
                height = ideal;
            }
        } else if (widthSpecSet) {
            // Only width was specified, calculate the height
            height = width * aspectHeight / aspectWidth;
        } else if (heightSpecSet) {
            // Only height was specified, calculate the width
            width = height * aspectWidth / aspectHeight;
        } else {
            // Nothing specified, let's use ideal
            height = ideal;
        }

        // Both specs are EXACTLY, so super cannot change the computed size to match the image.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }
}

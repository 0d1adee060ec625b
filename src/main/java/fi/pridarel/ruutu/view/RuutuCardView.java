package fi.pridarel.ruutu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.app.res.R;

/**
 * Clips the layout to rounded corners on Lollipop and newer versions of Android.
 */
public class RuutuCardView extends RelativeLayout {

    /**
     * A single provider serves every instance, because it reads the radius from the view being
     * outlined. It stays null below Lollipop, where nothing uses it.
     */
    private static ViewOutlineProvider outlineProvider;

    private int cornerRadius;

    public RuutuCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RuutuCardView);
        // Index 0 of the styleable gives the radius in pixels; the default 0 gives a plain
        // rectangle.
        setCornerRadius(a.getDimensionPixelSize(0, 0));
        a.recycle();
    }

    /**
     * Called only from the constructor, so the radius is fixed after inflation.
     */
    private void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clipping to the outline cuts the children to the rounded shape as well, not only the
            // background.
            setClipToOutline(true);
            setOutlineProvider(outlineProvider);
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = new ViewOutlineProvider() {
                @SuppressLint("NewApi") // Ignore, we verify the SDK ourselves
                @Override
                public void getOutline(View view, Outline outline) {
                    // The provider is installed only by setCornerRadius, so the view here is
                    // always a RuutuCardView.
                    final RuutuCardView cv = (RuutuCardView) view;
                    if (cv.cornerRadius > 0) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cv.cornerRadius);
                    } else {
                        outline.setRect(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            };
        }
    }
}

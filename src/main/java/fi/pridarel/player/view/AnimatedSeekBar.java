/*
 * A seek bar that can glide to a new progress value with a linear ObjectAnimator instead of
 * jumping, or set it directly. Each call first cancels any animation still running, so only one
 * animator drives the bar at a time.
 */
package fi.pridarel.player.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class AnimatedSeekBar extends AppCompatSeekBar {

    public static final Long SHORT_DURATION = 150L;
    public static final Long LONG_DURATION = 1000L;

    private ObjectAnimator animator;

    public AnimatedSeekBar(Context context) {
        super(context);
    }

    public AnimatedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Max is set before progress so the new value is clamped against the new range; a duration of
     * zero or less falls back to setting the value directly.
     */
    public void animateProgress(int progress, int max, boolean animate, long animationDuration) {
        cancelAnimation();
        setMax(max);
        if (!animate || animationDuration <= 0) {
            // No animation, just set the progress
            setProgress(progress);
        } else {
            // Animate to the new position
            animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
            animator.setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            // The animator runs from the progress read before this call to the target. The
            // setProgress that follows makes getProgress report the target at once, and later
            // frames rewrite intermediate values until the end value is reached.
            animator.start();
            // Set the actual progress too
            setProgress(progress);
        }
    }

    /**
     * Cancelling stops the animator at its current frame, and clearing the reference lets the next
     * call start clean.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

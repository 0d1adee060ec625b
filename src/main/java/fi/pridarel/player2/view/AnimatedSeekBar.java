/*
 * Seek bar whose progress can glide to a new position through a linear ObjectAnimator on the
 * progress property, with at most one animator running at a time.
 */
package fi.pridarel.player2.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

public class AnimatedSeekBar extends AppCompatSeekBar {

    public static final Long SHORT_DURATION_MS = 150L;
    public static final Long LONG_DURATION_MS = 1000L;

    private ObjectAnimator animator;

    public AnimatedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * setMax runs before any progress change, so seekPosition is clamped to the new maximum; for
     * example, (5000, 60000, true, 150) moves linearly from the old progress to 5000 over 150 ms.
     */
    public void animateProgress(int seekPosition, int newDuration, boolean animate, long animationDuration) {
        cancelAnimation();
        setMax(newDuration);
        if (animate && animationDuration > 0L) {
            animator = ObjectAnimator.ofInt(
                    this,
                    "progress",
                    getProgress(),
                    seekPosition
            );
            animator.setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
        // With animate false or a zero duration this is the only update, so the bar jumps straight
        // to seekPosition.
        setProgress(seekPosition);
    }

    public int getValue() {
        return getProgress();
    }
}

/*
 * Nested scroll view that republishes its scroll and touch callbacks as Rx streams through
 * PublishSubjects. Subscribers receive only events that occur after they subscribe, delivered
 * synchronously on the thread that runs the view callbacks. In the layout editor both subjects are
 * null.
 */
package fi.pridarel.ruutu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Exposes streams of events for scrolling and touching.
 */
public class ObservableScrollView extends NestedScrollView {

    private final PublishSubject<ScrollEvent> scrollSubject;
    private final PublishSubject<MotionEvent> touchSubject;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In edit mode no subject is created, so the getters return null there.
        scrollSubject = isInEditMode() ? null : PublishSubject.create();
        touchSubject = isInEditMode() ? null : PublishSubject.create();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // The event is emitted after super has run, so the view's own scroll state is already
        // updated when subscribers see it.
        scrollSubject.onNext(new ScrollEvent(x, y, oldX, oldY));
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Overscroll above the top is clamped to 0, so content is never drawn past the top edge;
        // overscroll below is passed on unchanged.
        if (scrollY <= 0) {
            super.onOverScrolled(scrollX, 0, clampedX, clampedY);
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @SuppressLint("ClickableViewAccessibility") // We don't actually handle the touch events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is published before super handles it, and super's return value is
        // kept, so scrolling behaviour does not change.
        touchSubject.onNext(event);

        return super.onTouchEvent(event);
    }

    public Observable<ScrollEvent> getScrollEvents() {
        return scrollSubject;
    }

    public Observable<MotionEvent> getTouchEvents() {
        return touchSubject;
    }

    /**
     * Immutable snapshot of one scroll change: the new offsets and the previous offsets, in
     * pixels.
     */
    public static class ScrollEvent {

        public final int left;
        public final int top;
        public final int oldLeft;
        public final int oldTop;

        public ScrollEvent(int left, int top, int oldLeft, int oldTop) {
            this.left = left;
            this.top = top;
            this.oldLeft = oldLeft;
            this.oldTop = oldTop;
        }
    }
}

/*
 * Combines the scroll and touch event streams supplied by a subclass when the view is created.
 * Touch actions become a flag: true for down or move and false for up or cancel. That flag is
 * merged with its latest value, repeated on each scroll event, and a 100 ms debounce that ends on
 * false marks a scroll end. It also connects a replay of the scroll view's top offset.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import fi.pridarel.core.app.base.BaseFragment;
import fi.pridarel.ruutu.view.ObservableScrollView;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public abstract class AbstractScrollFragment extends BaseFragment {

    protected abstract Observable<ObservableScrollView.ScrollEvent> scrollEvents();

    protected abstract Observable<MotionEvent> touchEvents();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example: ACTION_MOVE maps to true and ACTION_UP to false, while other actions are
        // filtered out.
        Observable<Boolean> touchEvents = touchEvents()
                .map(MotionEvent::getAction)
                .filter(AbstractScrollFragment::isScrollAction)
                .map(AbstractScrollFragment::isScrollStart);
        Observable<Boolean> shouldStartEvents = touchEvents.distinctUntilChanged();
        // combineLatest emits only after both a scroll event and a flag have arrived, and
        // keepLatest drops the scroll event and repeats the flag.
        Observable<Boolean> startEvents = touchEvents.mergeWith(Observable.combineLatest(
                scrollEvents(), shouldStartEvents, AbstractScrollFragment::keepLatest));

        // Emits once 100 ms pass with no flag and the last flag was false.
        Observable<Void> scrollEnds = startEvents
                .debounce(100, TimeUnit.MILLISECONDS)
                .filter(AbstractScrollFragment::negate)
                .map(AbstractScrollFragment::toVoid);

        // connect subscribes at once and caches the latest top offset, and its subscription is
        // added so it is released with the others.
        addSubscription(scrollEvents()
                .map(AbstractScrollFragment::getScrollAction)
                .replay(1)
                .connect());
    }

    private static Boolean isScrollAction(int action) {
        return action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL;
    }

    private static Boolean isScrollStart(int action) {
        return action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE;
    }

    private static Boolean negate(boolean value) {
        return !value;
    }

    private static Integer getScrollAction(ObservableScrollView.ScrollEvent event) {
        return event.top;
    }

    private static Boolean keepLatest(ObservableScrollView.ScrollEvent scrollEvent,
                                      boolean isUserScrolling) {
        return isUserScrolling;
    }

    private static Void toVoid(boolean scrollEnded) {
        return null;
    }
}

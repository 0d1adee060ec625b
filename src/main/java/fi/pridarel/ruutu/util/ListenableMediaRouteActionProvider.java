/*
 * Media route action provider that uses CastMediaRouteDialogFactory and puts a caller-supplied
 * click listener on each route button it creates. The listener is read only when a button is
 * created, so setDefaultActionListener must come first; otherwise null is set.
 */
package fi.pridarel.ruutu.util;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import fi.pridarel.ruutu.chromecast.CastMediaRouteDialogFactory;

public class ListenableMediaRouteActionProvider extends MediaRouteActionProvider {

    private View.OnClickListener listener;

    public ListenableMediaRouteActionProvider(Context context) {
        super(context);
        setDialogFactory(new CastMediaRouteDialogFactory());
    }

    public void setDefaultActionListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton button = super.onCreateMediaRouteButton();
        button.setOnClickListener(listener);
        return button;
    }
}

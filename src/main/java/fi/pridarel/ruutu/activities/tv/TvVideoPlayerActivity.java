/*
 * Hosts TV playback by placing a player, an info and a controls fragment in three layout
 * containers and keeping focus on the controls container, so remote keys reach the playback
 * controls. Callers launch it with start, which passes the video item as an intent extra.
 */
package fi.pridarel.ruutu.activities.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.thirdpresence.ruutu.R;

import fi.pridarel.ruutu.model.VideoItem;
import fi.pridarel.ruutu.fragment.RuutuPlayer;
import fi.pridarel.ruutu.fragment.tv.ControlsFragment;
import fi.pridarel.ruutu.fragment.tv.InfoFragment;

public class TvVideoPlayerActivity extends TvBaseActivity
{
    private static final String TAG = "TvVideoPlayerActivity";
    /**
     * Tags under which onCreate adds the three fragments, so other code can find each one with
     * findFragmentByTag.
     */
    public static final String playerTag = RuutuPlayer.class.getSimpleName();
    public static final String infoTag = InfoFragment.class.getSimpleName();
    public static final String controlsTag = ControlsFragment.class.getSimpleName();

    private View controlsView;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.tv_activity_video_player );
        final BrowseFrameLayout root = findViewById( R.id.root_container );
        controlsView = findViewById( R.id.controls_fragment );
        // Keep focus on the playback controls
        root.setOnChildFocusListener( new BrowseFrameLayout.OnChildFocusListener()
        {
            // When the frame is asked to focus a descendant, the request goes straight to the
            // controls container with the same direction and rect, and that result becomes the
            // frame's result.
            @Override
            public boolean onRequestFocusInDescendants( int i, Rect rect )
            {
                return controlsView.requestFocus(i, rect);
            }

            @Override
            public void onRequestChildFocus( View view, View view1 )
            {
                // Focus that lands on any other child is pulled back to the controls container.
                if(view != controlsView)
                    controlsView.requestFocus();
            }
        } );

        // Each fragment gets its own transaction; commitAllowingStateLoss commits even after the
        // activity state was saved, where commit would throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( R.id.video_fragment, new RuutuPlayer(), playerTag);
        transaction.commitAllowingStateLoss();

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( R.id.info_fragment, new InfoFragment(), infoTag);
        transaction.commitAllowingStateLoss();

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( R.id.controls_fragment, new ControlsFragment(), controlsTag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent keyEvent )
    {
        // Focus is reclaimed before every key event is dispatched, so keys are routed with the
        // controls focused even if focus had drifted.
        controlsView.requestFocus();

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // Replaces the stored intent so later getIntent calls return the newest launch, for
        // example one carrying a different video item.
        setIntent( intent );
    }

    public static boolean isPictureInPictureSupported(Context context)
    {
        // Picture-in-picture needs API 24 (N) and the device feature; the version check
        // short-circuits, so the feature is only queried on N and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static void start( VideoItem videoItem, Fragment source )
    {
        Activity activity = source.getActivity();

        // A fragment that is not attached has no activity to start from, so the launch is skipped
        // without error.
        if(activity != null)
        {
            Intent intent = new Intent( activity, TvVideoPlayerActivity.class );
            intent.putExtra( "fi.pridarel.ruutu.video_item_extra", videoItem );

            activity.startActivity( intent );
        }
    }
}

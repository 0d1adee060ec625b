/*
 * Sits between the IMC manager and a caller-supplied ImcManagerListener, passing each callback on
 * to that external listener. Bitrate, error, VAST info, init and state callbacks first build an
 * event through the EMPManager's event factory and dispatch it. Some state changes also end
 * playback on the EMPManager. The external listener can be swapped at runtime through
 * setExternalListener.
 */
package net.torvaria.emp;

import android.view.SurfaceView;

import com.cytetor.android.imc.ImcManagerListener;

import net.torvaria.emp.util.Logging;

/**
 * Listener which forwards the IMC callbacks to the external listener, dispatching the related
 * analytics events through the EMPManager on the way.
 */
public class ListenerForwarder implements ImcManagerListener {
    private static final String TAG = "ListenerForwarder";
    private final EMPManager empManager;
    /**
     * Not final so it can be replaced; it must be non-null for every callback except
     * onStateChanged, which alone checks for null.
     */
    private ImcManagerListener externalListener;

    public ListenerForwarder(EMPManager EMPManager, ImcManagerListener externalListener) {
        this.empManager = EMPManager;
        this.externalListener = externalListener;
    }

    void setExternalListener(ImcManagerListener externalListener) {
        this.externalListener = externalListener;
    }

    @Override
    public void onBitrateChanged(int bitRate) {
        // The event pairs the new bitrate with the video position read at the moment the callback
        // arrives.
        empManager.dispatch(empManager.getEventFactory()
                .bitrateChanged(empManager.getVideoPosition(), bitRate));
        externalListener.onBitrateChanged(bitRate);
    }

    @Override
    public void onDeviceRegistered() {
        externalListener.onDeviceRegistered();
    }

    @Override
    public void onError(int code, String error) {
        BatchedEvent errorEvent = empManager.getEventFactory()
                .error("IMC", Integer.valueOf(code), error);
        // Heartbeat details are added on a best-effort basis; any exception is swallowed, so the
        // error event is still dispatched and forwarded.
        try {
            empManager.addHeartbeatInfo(errorEvent);
        } catch (Exception exc) {
        }
        empManager.dispatch(errorEvent);
        externalListener.onError(code, error);
    }

    @Override
    public void onInfo(int infoType, Object bitmap, Object surfaceview) {
        Logging.i("InfoType:" + infoType + "," + bitmap);
        // Only info type 0 with a non-null payload is treated as a VAST reply; the payload's
        // toString() becomes the reply content, whatever the object's class.
        if (infoType == 0 && bitmap != null) {
            // VAST Information
            BatchedEvent vastInfo = empManager.getEventFactory().vastReply(bitmap.toString());
            empManager.dispatch(vastInfo);
        }
        externalListener.onInfo(infoType, bitmap, surfaceview);
    }

    @Override
    public void onInitCompleted() {
        empManager.dispatch(empManager.getEventFactory().initCompleted());
        externalListener.onInitCompleted();
    }

    @Override
    public void onMarkerFound(String desc) {
        externalListener.onMarkerFound(desc);
    }

    @Override
    public void onMdsToken(String mdstoken, long tokenvalidity) {
        externalListener.onMdsToken(mdstoken, tokenvalidity);
    }

    @Override
    public void onMdsTokenError(int errorcode, String errormessage) {
        externalListener.onMdsTokenError(errorcode, errormessage);
    }

    @Override
    public void onMediaTypeChanged(int mediaType) {
        Logging.i("onMediaTypeChanged:" + mediaType);
        externalListener.onMediaTypeChanged(mediaType);
    }

    @Override
    public void onOutOfHomeBlockedChanged(boolean isInHome) {
        externalListener.onOutOfHomeBlockedChanged(isInHome);
    }

    @Override
    public void onPlayReady() {
        externalListener.onPlayReady();
    }

    @Override
    public void onSuccess(String message) {
        externalListener.onSuccess(message);
    }

    @Override
    public void onSurfaceViewCreated(SurfaceView sv) {
        externalListener.onSurfaceViewCreated(sv);
    }

    @Override
    public void onUserMediaCallError(int errorCode, String errormsg) {
        externalListener.onUserMediaCallError(errorCode, errormsg);
    }

    @Override
    public void onStateChanged(int state) {
        // fromAmcEvent may return null for a state with no analytics mapping, and then nothing is
        // dispatched.
        final BatchedEvent event = empManager.fromAmcEvent(state);
        if (event != null) {
            empManager.dispatch(event);
        }
        if (externalListener != null) {
            externalListener.onStateChanged(state);
        }
        // Runs after the external listener has seen the state, so playbackEnded comes last.
        if (isStopState(state)) {
            empManager.playbackEnded( state);
        }
    }

    // States after which the playback is considered ended
    private boolean isStopState(int state) {
        // Five fixed state codes count as stopped; any other value returns false.
        return state == 5
                || state == 9
                || state == 12
                || state == 10
                || state == 4;
    }
}

/*
 * Runs one survey invitation at a time. start asks the Starter to begin and gets a request back;
 * that request goes to ApiClient. A successful reply stores the invitation id and token and shows
 * an InvitationDialog with the invitation URL. When the dialog closes, a Close event is sent with
 * fetchInvitation as its follow-up, the CloseListener is notified, and any successful check data
 * is submitted through NetworkClient. The pending flag stops starts from overlapping until a reply
 * fails, an API error arrives or the dialog closes.
 */
package userreport.sdk;

import android.content.Context;

import userreport.api.CloseListener;
import userreport.api.ErrorListener;
import userreport.api.Logger;
import userreport.api.SurveyManager;

import userreport.data.ApiRequest;
import userreport.data.CmpConsentHandler;
import userreport.data.ContentPlayer;
import userreport.data.InvitationRequest;
import userreport.data.NetworkClient;

class InvitationManager implements SurveyManager {

    private final String mediaId;
    private Context context;
    private ApiClient apiClient;
    private int retries;
    private NetworkClient networkClient;

    private Starter tracker;
    private InvitationDialog sender;
    private Logger logger;

    /**
     * While true, start returns false. It stays true after a successful reply until close() runs.
     */
    private boolean pending;
    private String invitationId;
    private String invitationToken;
    private CloseListener client;
    private ErrorListener listener;

    public InvitationManager(Context context, ApiClient apiClient, String mediaId, int retries, Logger logger, NetworkClient networkClient, Starter tracker) {
        this.context = context;
        this.apiClient = apiClient;
        this.mediaId = mediaId;
        this.retries = retries;
        this.logger = logger;
        this.networkClient = networkClient;
        this.tracker = tracker;
    }

    /**
     * Only successful check results are submitted; unsuccessful ones are dropped without notice.
     */
    private void handleResponse(CmpConsentHandler advertInfo) {
        if (advertInfo.isSuccessful()) {
            networkClient.submit(KeyValueStore.from(advertInfo.getData()));
        }
    }

    private void fetchInvitation() {
        apiClient.checkInvitation(invitationId, mediaId, advertInfo -> handleResponse(advertInfo));
    }

    private void requestInvitation(ApiRequest request) {
        // The cast requires the Starter to supply an InvitationRequest; any other ApiRequest type
        // throws ClassCastException.
        apiClient.sendInvitationRequest((InvitationRequest) request, new InvitationCallback() {
            @Override
            public void onSuccess(ContentPlayer invite) {
                if (invite.success) {
                    invitationId = invite.invitationId;
                    invitationToken = invite.invitationToken;

                    // sender is created in start before tracker.start is called, so it already
                    // exists when this reply arrives.
                    sender.show(invite.invitationUrl);
                    logger.info("invitationUrl - " + invite.invitationUrl);
                } else {
                    pending = false;
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }

                pending = false;
            }
        });
    }

    private void close() {
        // The check uses the invitationId stored from the last successful reply.
        Runnable nextStep = () -> fetchInvitation();
        apiClient.sendInvitationEvent("Close", mediaId, invitationToken, invitationId, nextStep);

        if (client != null) {
            client.onClose();
        }

        pending = false;
    }

    @Override
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void setClient(CloseListener client) {
        this.client = client;
    }

    @Override
    public boolean start() {
        if (pending) {
            return false;
        }

        pending = true;
        // A new dialog is made for each start, and its close action calls close(), which clears
        // pending.
        sender = new InvitationDialog(context, retries, () -> close(), logger);
        tracker.start(context, request -> this.requestInvitation(request));

        return true;
    }
}

/*
 * Begins a flow that hands requests to the RequestListener; InvitationManager passes its
 * requestInvitation.
 */
package userreport.sdk;

import android.content.Context;

interface Starter {
    void start(Context context, RequestListener makeRequest);
}

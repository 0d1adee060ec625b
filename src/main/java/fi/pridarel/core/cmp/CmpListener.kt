/*
 * CmpListener narrows the SpClient callbacks to a few hooks that implementers must supply. A ready
 * consent goes to onConsentsUpdated and a finished flow to onSpConsentsReceived. UI ready and
 * finished go to onViewShown and onViewHidden. Errors are logged through ErrorReporter and then
 * passed to onError2. Native-message and no-intent callbacks do nothing, and onAction hands the
 * action back as it came in.
 */
package fi.pridarel.core.cmp

import com.sourcepoint.cmplibrary.model.ConsentAction
import android.view.View
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.NativeMessageController as a_2
import com.sourcepoint.cmplibrary.model.exposed.SPConsents as Consents
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure as CmpMessage
import app.logging2.ErrorReporter

public interface CmpListener : SpClient {

    /**
     * Returns the given consent action unchanged by default.
     */
    public override fun onAction(view: View, consentAction: ConsentAction): ConsentAction = consentAction

    /**
     * Forwards the consent to [onConsentsUpdated].
     */
    public override fun onConsentReady(consent: Consents) {
        onConsentsUpdated(consent)
    }

    /**
     * Runs after onError has already reported the error, so implementers need not report it again.
     */
    public fun onError2(error: Throwable)

    /**
     * Reports consent update failures through [ErrorReporter] and [onError2].
     */
    public override fun onError(error: Throwable) {
        ErrorReporter.info("Failed to update consents", error)
        onError2(error)
    }

    /**
     * Left empty, so native messages are ignored and messageController is never used here.
     */
    public override fun onNativeMessageReady(message: CmpMessage, messageController: a_2) {

    }

    public override fun onNoIntentActivitiesFound(url: String) {

    }


    /**
     * Renames the library's finish callback to onSpConsentsReceived and passes the consents
     * through unchanged.
     */
    public override fun onSpFinished(sPConsents: Consents) {
        onSpConsentsReceived(sPConsents = sPConsents)
    }

    public override fun onUIReady(view: View) {
        onViewShown(view)
    }

    public override fun onUIFinished(view: View) {
        onViewHidden(view)
    }

    public fun onSpConsentsReceived(sPConsents: Consents)

    public fun onConsentsUpdated(consent: Consents)

    public fun onViewShown(view: View)

    public fun onViewHidden(view: View)

}

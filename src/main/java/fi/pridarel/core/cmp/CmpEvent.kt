package fi.pridarel.core.cmp

import android.view.View

/** What the host activity does with the consent library's view. */
sealed class CmpEvent {
    class ShowUi(val view: View) : CmpEvent()
    class HideUi(val view: View) : CmpEvent()
    class LoadPrivacyManager(val cmpConfig: CmpConsentConfig) : CmpEvent()
}

// Stand-in for Sourcepoint's consent library (com.sourcepoint.cmplibrary, not served): GDPRConsent, members the app reads.
package com.sourcepoint.cmplibrary.model.exposed

interface GDPRConsent {
    var tcData: Map<String, Any?>
    val consentString: String
    val acceptedCategories: List<String>
}

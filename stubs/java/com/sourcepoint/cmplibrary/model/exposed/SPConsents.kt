// Stand-in for the Sourcepoint consent SDK (not served): the consent result handed to SpClient.
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.exception.CampaignType

class SPConsents(val gdpr: SPGDPRConsent?)

class SPGDPRConsent(val consent: GDPRConsent)

enum class ActionType { ACCEPT_ALL, REJECT_ALL }

class SpConfig(val accountId: Int, val propertyName: String, val campaigns: Map<CampaignType, Map<String, String>>)

// Stand-in for the Sourcepoint consent SDK (not served).
package com.sourcepoint.cmplibrary.exception

enum class CampaignType { GDPR }

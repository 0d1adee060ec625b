/*
 * Holds the consent-management settings for the app: a privacy manager ID and seven string
 * settings, one of them private. fromApiResponse builds them from the first app in the config
 * response. A shared all-empty instance serves as the "not loaded" marker, and since equality
 * compares every field by value, isNotEmpty works by value comparison. toString labels the object
 * CmpConfig.
 */
package fi.pridarel.core.cmp

import unnamed.App
import unnamed.AppConfigResponse
import unnamed.CmpConfig

class CmpConsentConfig(
    val pmId: String,
    private val spn: String,
    val sppd: String,
    val spma: String,
    val spad: String,
    val spcx: String,
    val spam: String,
    val purpose1: String
) {
    /**
     * Compares all eight fields, the private spn included, and hashCode mixes the same fields, so
     * the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CmpConsentConfig) return false

        if (pmId != other.pmId) return false
        if (spn != other.spn) return false
        if (sppd != other.sppd) return false
        if (spma != other.spma) return false
        if (spad != other.spad) return false
        if (spcx != other.spcx) return false
        if (spam != other.spam) return false
        if (purpose1 != other.purpose1) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pmId.hashCode()
        result = 31 * result + spn.hashCode()
        result = 31 * result + sppd.hashCode()
        result = 31 * result + spma.hashCode()
        result = 31 * result + spad.hashCode()
        result = 31 * result + spcx.hashCode()
        result = 31 * result + spam.hashCode()
        result = 31 * result + purpose1.hashCode()
        return result
    }

    override fun toString(): String =
        "CmpConfig(pmId=$pmId, spn=$spn, sppd=$sppd, spma=$spma, spad=$spad, spcx=$spcx, spam=$spam, purpose1=$purpose1)"

    companion object {
        private val EMPTY =
            CmpConsentConfig("", "", "", "", "", "", "", "")

        fun getEmpty(): CmpConsentConfig {
            return EMPTY
        }

        /**
         * Throws IllegalStateException when the response lists no apps; only the first app's
         * cmpConfig is read.
         */
        fun fromApiResponse(apiResponse: AppConfigResponse): CmpConsentConfig {
            val dto: App =
                apiResponse.apps.apps.firstOrNull() ?: error("App list is null.")
            val cmpConfig: CmpConfig =
                dto.cmpConfig
            return CmpConsentConfig(
                cmpConfig.privacyManagerId,
                cmpConfig.spn,
                cmpConfig.sppd,
                cmpConfig.spma,
                cmpConfig.spad,
                cmpConfig.spcx,
                cmpConfig.spam,
                cmpConfig.purpose1
            )
        }
    }

    /**
     * Compared by value, so any config whose eight fields are all empty strings also counts as
     * empty.
     */
    fun isNotEmpty(): Boolean {
        return this != EMPTY
    }
}

/*
 * Models the user content-consumption limit reply as Success, with limit, period and usage fields,
 * or as Error, with a message. The SerializedName annotations map snake_case JSON keys to these
 * fields. userLimitDeserializer decides which subclass is built.
 */
package fi.telbetra.network.dealer2.data

import com.google.gson.annotations.SerializedName

sealed class CapiUserLimitResponse {
    class Success(
        @SerializedName("content_consumption_limit_exceeded")
        val contentConsumptionLimitExceeded: Boolean,

        @SerializedName("content_consumption_limit_seconds")
        val contentConsumptionLimitSeconds: Int,

        @SerializedName("period_end")
        val periodEnd: Int,

        @SerializedName("period_start")
        val periodStart: Int,

        @SerializedName("seconds")
        val seconds: Double
    ) : CapiUserLimitResponse()

    class Error(
        @SerializedName("error")
        val error: String
    ) : CapiUserLimitResponse()
}

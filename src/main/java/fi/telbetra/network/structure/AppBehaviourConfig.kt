/*
 * Holds switches that control app behaviour, read from configuration; every flag except offline
 * usage defaults to false when absent.
 */
package fi.telbetra.network.structure

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Offline usage alone is nullable, so an unset value stays null instead of reading as false.
 */
@Serializable
class AppBehaviourConfig(
    @SerializedName("allow_in_app_purchase") val allowInAppPurchase: Boolean = false,
    @SerializedName("allow_in_app_review") val allowInAppReview: Boolean = false,
    @SerializedName("allow_user_to_skip_login") val allowUserToSkipLogin: Boolean = false,
    @SerializedName("allow_offline_usage") val allowOfflineUsage: Boolean? = null,
    @SerializedName("use_braze_feed") val useBrazeFeed: Boolean = false,
)

package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Both flags default to false, so each permission stays off unless supplied.
 */
@Keep
data class AppBehaviourConfig(
    @JsonKey("allow_in_app_purchase")
    val allowInAppPurchase: Boolean = false,
    @JsonKey("allow_user_to_skip_login")
    val allowUserToSkipLogin: Boolean = false
) {
    companion object {
        /** The first app's config; the defaults when the response holds no app. */
        fun from(response: AppConfigResponse): AppBehaviourConfig =
            response.apps.apps.firstOrNull()?.appBehaviourConfig ?: AppBehaviourConfig()
    }
}

/*
 * Holds one app entry of the configuration response as Gson reads it; JsonKey maps each snake_case
 * key to its property, and nested objects map to their own classes.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and absent keys keep
 * these values.
 */
@Keep
data class App(
    @JsonKey("app_behaviour_config")
    val appBehaviourConfig: AppBehaviourConfig = AppBehaviourConfig(),
    @JsonKey("blacklisted_versions")
    val blacklistedVersions: BlacklistedVersions = BlacklistedVersions(),
    val clients: List<String> = emptyList(),
    @JsonKey("cmp_config")
    val cmpConfig: CmpConfig = CmpConfig(),
    val id: Int = 0,
    @JsonKey("last_modified")
    val lastModified: Int = 0,
    @JsonKey("minimum_version")
    val minimumVersion: MinimumVersion = MinimumVersion(),
    @JsonKey("recommended_version")
    val recommendedVersion: RecommendedVersion = RecommendedVersion(),
    @JsonKey("richie_config")
    val richieConfig: RichieConfig = RichieConfig(),
    @JsonKey("cdp_config")
    val cdpConfig: CdpConfig = CdpConfig()
)

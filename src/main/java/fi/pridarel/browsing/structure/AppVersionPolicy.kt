/*
 * Holds an app's version thresholds, blacklist and user-facing texts, and checks an installed
 * version number against them. fromResponse builds the policy from the first app entry of a config
 * response. Each check first turns the Long into "N.0.0" through VersionFormatter. The two
 * threshold checks then compare numerically, segment by segment, while the blacklist check needs
 * an exact string match.
 */
package fi.pridarel.browsing.structure

import java.util.Scanner
import unnamed.AppConfigResponse

class AppVersionPolicy(
        private val minimum: String,
        val minimumText: String,
        private val recommended: String,
        val recommendedText: String,
        private val blacklistedVersions: List<String>,
        val blacklistUpdateText: String
) {
    companion object {
        fun fromResponse(appConfigResponse: AppConfigResponse): AppVersionPolicy {
            // A response with no app entry throws an Exception with an empty message instead of
            // returning a policy.
            val app = appConfigResponse
                    .apps
                    .apps
                    .firstOrNull() ?: throw Exception("")

            // Arguments are positional, so their order must match the constructor. The minimum
            // text comes from errorText, while the other two texts come from notificationText.
            return AppVersionPolicy(
                    app.minimumVersion.versionNumber,
                    app.minimumVersion.errorText,
                    app.recommendedVersion.versionNumber,
                    app.recommendedVersion.notificationText,
                    app.blacklistedVersions.versionNumber,
                    app.blacklistedVersions.notificationText
            )
        }
    }

    // Compares dot-separated numeric versions segment by segment; a missing segment counts as 0.
    private fun compareVersions(version1: String, version2: String): Int {
        val scanner1 = Scanner(version1)
        val scanner2 = Scanner(version2)
        scanner1.useDelimiter("\\.")
        scanner2.useDelimiter("\\.")
        // Loops until both strings run out of integer segments, so "5.0.0" against "5.1" compares
        // 5=5, then 0<1, and returns -1. A segment that is not an integer stops reading that
        // string, and the rest of it counts as 0.
        while (scanner1.hasNextInt() || scanner2.hasNextInt()) {
            val one = if (scanner1.hasNextInt()) scanner1.nextInt() else 0
            val two = if (scanner2.hasNextInt()) scanner2.nextInt() else 0
            if (one < two) {
                return -1
            } else if (one > two) {
                return 1
            }
        }
        return 0
    }

    /**
     * For example, version 12 becomes "12.0.0", and a recommended "12.1" gives -1, so this returns
     * true.
     */
    fun isBelowRecommended(version: Long): Boolean {
        val currentVersion = VersionFormatter.formatVersion(version)
        return compareVersions(currentVersion, recommended) < 0
    }

    fun isBlacklisted(version: Long): Boolean {
        val currentVersion = VersionFormatter.formatVersion(version)
        // A listed "12" or "12.0" never matches version 12, because the formatted string is always
        // "12.0.0".
        return blacklistedVersions.any { it.equals(currentVersion, ignoreCase = true) }
    }

    fun isBelowMinimum(version: Long): Boolean {
        val currentVersion = VersionFormatter.formatVersion(version)
        return compareVersions(currentVersion, minimum) < 0
    }

    /**
     * Compares all six fields, matching hashCode, so equal policies hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersionPolicy) return false

        return this.minimum == other.minimum &&
                this.minimumText == other.minimumText &&
                this.recommended == other.recommended &&
                this.recommendedText == other.recommendedText &&
                this.blacklistedVersions == other.blacklistedVersions &&
                this.blacklistUpdateText == other.blacklistUpdateText
    }

    /**
     * Combines the six field hashes with the usual multiplier of 31, in the same field order as
     * equals.
     */
    override fun hashCode(): Int {
        var result = minimum.hashCode()
        result = 31 * result + minimumText.hashCode()
        result = 31 * result + recommended.hashCode()
        result = 31 * result + recommendedText.hashCode()
        result = 31 * result + blacklistedVersions.hashCode()
        result = 31 * result + blacklistUpdateText.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppVersionPolicy(minimum=$minimum, minimumText=$minimumText, recommended=$recommended, recommendedText=$recommendedText, blacklistedVersions=$blacklistedVersions, blacklistUpdateText=$blacklistUpdateText)"
    }
}

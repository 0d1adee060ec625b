/*
 * Turns a build number into a three-segment version string; for example, 42 becomes "42.0.0".
 */
package fi.pridarel.browsing.structure

object VersionFormatter {
    fun formatVersion(version: Long): String {
        return toMajorVersionString(version)
    }

    private fun toMajorVersionString(buildConfigVersion: Long): String {
        return buildConfigVersion.toString() + ".0.0"
    }
}

/*
 * Serializable minimum-version record whose three properties fall back to empty text or zero when
 * omitted.
 */
package fi.telbetra.network.structure

import j9.c_2

import kotlinx.serialization.Serializable

@Serializable
class MinimumVersion (
    @c_2("error_text")
    val errorText: String = "",
    @c_2("version_number")
    val versionNumber: String = "",
    @c_2("version_code")
    val versionCode: Int = 0
)

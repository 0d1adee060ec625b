/*
 * Serializable holder of thirteen values; no property has a default, so kotlinx serialization
 * requires every field in the input.
 */
package fi.telbetra.network.structure

import kotlinx.serialization.Serializable

@Serializable
class CmpConfig(
    val cop: Boolean,
    val privacy_manager_id: String,
    val privacy_manager_id_cop_user: String,
    val privacy_manager_id_no_cop_user: String,
    val property_app_id: Int,
    val property_app_name: String,
    val purpose1: String,
    val spad: String,
    val spam: String,
    val spcx: String,
    val spma: String,
    val spn: String,
    val sppd: String
)

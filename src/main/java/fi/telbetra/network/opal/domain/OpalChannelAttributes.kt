/*
 * Describes a channel. Gson fills belongsToProducts from the JSON key belongs_to_products, while
 * the other fields match their JSON keys by name.
 */
package fi.telbetra.network.opal.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OpalChannelAttributes(
    val display_name: String,
    val description: String,
    val mxmlc_id: Int,
    val media: OpalChannelMedia,
    @SerializedName("belongs_to_products")
    val belongsToProducts: List<String>
) : Serializable

/*
 * Holds channel, program and redirect details for an item, with every field defaulted so that a
 * Gson-parsed object missing a key still gets a usable value.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep

import model.AgeLimit

import com.google.gson.annotations.JsonAdapter

import java.io.Serializable

/**
 * The age limit is parsed through its own adapter, and UNDEFINED is used when the key is absent.
 */
@Keep
data class Metadata(
    val parentId: Int = -1,
    val channelId: Int = -1,
    val channelName: String = "",
    val channelLogo: String = "",
    @JsonAdapter(AgeLimitDeserializer::class) val ageLimit: AgeLimit = AgeLimit.UNDEFINED,
    val ageLimitText: String = "",
    val paid: Boolean = false,
    val programName: String = "",
    val description: String = "",
    val seriesRedirectTitle: String = "",
    val seriesRedirectUrl: String = "",
    val seriesRedirectImage: String = "",
    val recommendationRedirectUrl: String = "",
    val notification: String = "",
    val nextInSequence: String = ""
) : Serializable

/*
 * Serializable playback settings: runtime and credit values, embed and threshold options, plus
 * nested geoblock, DRM and media data, with mediaType annotated by b_2 naming
 * MediaTypeDeserializer.
 */
package fi.telbetra.network.mcc.v1

import cc.a_2

import j9.b_2

import java.io.Serializable

class Playback(
    @b_2(MediaTypeDeserializer::class) val mediaType: a_2,
    val allowEmbed: Boolean,
    val runtime: Long,
    val breaks: String?,
    val endCredits: Long,
    val endCreditsActual: Long,
    val adErrorText: String,
    val geoblock: GeoBlock,
    val drm: Drm,
    val media: MccMedia,
    val markAsWatchedThreshold: Long?,
    val showUpcomingThreshold: Long?,
) : Serializable

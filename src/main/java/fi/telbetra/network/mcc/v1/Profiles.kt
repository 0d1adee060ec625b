/*
 * Serializable pair of Android audio and video profile strings.
 */
package fi.telbetra.network.mcc.v1

import java.io.Serializable

class Profiles @Suppress("PropertyName") constructor(
    val audio_android: String,
    val video_android: String,
) : Serializable

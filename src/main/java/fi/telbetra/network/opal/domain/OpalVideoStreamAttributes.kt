/*
 * Serializable attributes of a scheduled stream, with content and stream bounds kept as unparsed
 * strings and a numeric ready video id.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalVideoStreamAttributes(
    val description: String,
    val display_name: String,
    val ready_video_id: Int,
    val media: OpalVideoStreamMedia,
    val content_end: String,
    val content_start: String,
    val stream_end: String,
    val stream_start: String,
    val internal_class: Int,
    val online_rights: List<OpalOnlineRights>
) : Serializable

package fi.pridarel.core.mcc

/**
 * Every property has a default, so ProgramContent() builds an empty instance.
 * podcastEpisodeSampleAudio is nullable yet defaults to an empty pair rather than null.
 */
data class ProgramContent(
    val programName: String = "",
    val description: String = "",
    val imagePath: String = "",
    val duration: Long = 0L,
    val type: MediaType = MediaType.UNKNOWN,
    val isUserEntitledToContent: Boolean = false,
    val audioBookId: String = "",
    val audioBookPlaylist: List<Pair<String, Long>> = listOf(),
    val audioBookSamplePlaylist: List<Pair<String, Long>> = listOf(),
    val playlistUrl: String = "",
    val podcastEpisodeId: String = "",
    val podcastEpisodeAudio: Pair<String, Long> = Pair("", 0L),
    val podcastEpisodeSampleAudio: Pair<String, Long>? = Pair("", 0L),
    val freewheelAdTags: AdTags? = null,
    val passthroughVariables: Map<String, String> = mapOf(),
    private val audioBookChapterStartTimes: List<Long> = listOf(),
    private val isFreeContent: Boolean = false,
) : MccResponse()

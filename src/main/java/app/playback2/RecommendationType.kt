package app.playback2

/** Why an item was loaded: picked by the user, or next in sequence after the previous one. */
@Suppress("EnumEntryName")
enum class RecommendationType { no_recommendation, next_in_sequence }

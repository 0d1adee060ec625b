/*
 * Converts domain entities and lists of them to JSON strings and back, each pair of methods using
 * the one Json instance given to the constructor. The single-entity methods and the rights pair
 * pass null straight through instead of encoding it. The link, button, detail, icon and sport icon
 * list methods accept and return only non-null values.
 */
package fi.pridarel.browsing.data.typeconverter

import androidx.annotation.Keep
import fi.pridarel.browsing.domain.entity.Button
import fi.pridarel.browsing.domain.entity.Detail
import fi.pridarel.browsing.domain.entity.Icon
import fi.pridarel.browsing.domain.entity.Label
import fi.pridarel.browsing.domain.entity.Link
import fi.pridarel.browsing.domain.entity.Media
import fi.pridarel.browsing.domain.entity.Rights
import fi.pridarel.browsing.domain.entity.SportIcon
import fi.pridarel.browsing.domain.entity.Sticker
import fi.pridarel.browsing.domain.entity.Timebar
import fi.pridarel.browsing.domain.entity.TvRatings
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Keep
class ItemTypeConverter(private val json: Json) {
    fun labelToString(label: Label?): String? {
        // Null input returns null without touching json, so stringToLabel can reverse it.
        return label?.let { json.encodeToString(it) }
    }

    fun stringToLabel(string: String?): Label? {
        // The reified decodeFromString picks the Label serializer from the return type; text that
        // is not valid JSON for it throws instead of yielding null.
        return string?.let { json.decodeFromString(it) }
    }

    fun stickerToString(sticker: Sticker?): String? {
        return sticker?.let { json.encodeToString(it) }
    }

    fun stringToSticker(string: String?): Sticker? {
        return string?.let { json.decodeFromString(it) }
    }

    fun tvRatingsToString(ratings: TvRatings?): String? {
        return ratings?.let { json.encodeToString(it) }
    }

    fun stringToTvRatings(string: String?): TvRatings? {
        return string?.let { json.decodeFromString(it) }
    }

    fun mediaToString(media: Media?): String? {
        return media?.let { json.encodeToString(it) }
    }

    fun stringToMedia(string: String?): Media? {
        return string?.let { json.decodeFromString(it) }
    }

    fun timebarToString(timebar: Timebar?): String? {
        return timebar?.let { json.encodeToString(it) }
    }

    fun stringToTimebar(string: String?): Timebar? {
        return string?.let { json.decodeFromString(it) }
    }

    fun linkToString(link: Link?): String? {
        return link?.let { json.encodeToString(it) }
    }

    fun stringToLink(string: String?): Link? {
        return string?.let { json.decodeFromString(it) }
    }

    fun linksToString(links: List<Link>): String {
        // An empty list encodes as [], which stringToLinks turns back into an empty list.
        return json.encodeToString(links)
    }

    fun stringToLinks(string: String): List<Link> {
        // Text that is not a JSON array of links throws, so callers must pass strings produced by
        // linksToString or equivalent JSON.
        return json.decodeFromString(string)
    }

    fun stringToRights(string: String?): List<Rights>? {
        // Null stays null here and in rightsToString, unlike the button, detail and icon list
        // pairs.
        return string?.let { json.decodeFromString(it) }
    }

    fun rightsToString(rights: List<Rights>?): String? {
        return rights?.let { json.encodeToString(it) }
    }

    fun buttonToString(button: List<Button>): String {
        return json.encodeToString(button)
    }

    fun stringToButtons(string: String): List<Button> {
        return json.decodeFromString(string)
    }

    fun detailsToString(button: List<Detail>): String {
        return json.encodeToString(button)
    }

    fun stringToDetails(string: String): List<Detail> {
        return json.decodeFromString(string)
    }

    fun iconsToString(icons: List<Icon>): String {
        return json.encodeToString(icons)
    }

    fun stringToIcons(string: String): List<Icon> {
        return json.decodeFromString(string)
    }

    fun sportIconsToString(icons: List<SportIcon>): String {
        return json.encodeToString(icons)
    }

    /**
     * The element serializer comes from the List<SportIcon> return type, separately from the Icon
     * pair above.
     */
    fun stringToSportIcons(string: String): List<SportIcon> {
        return json.decodeFromString(string)
    }
}

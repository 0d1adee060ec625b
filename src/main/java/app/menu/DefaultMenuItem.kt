/*
 * Holds one menu entry with its label, optional action, children and roles, plus display helpers
 * derived from an optional full name. Those helpers see the name only when it is non-blank and
 * return null otherwise or on any exception.
 */
package app.menu

import fi.pridarel.core.gatling.v2.Action
import fi.pridarel.core.gatling.v2.FunctionAction
import fi.pridarel.core.gatling.v2.Label
import fi.pridarel.core.gatling.v2.PageAction
import fi.pridarel.core.gatling.v2.UrlAction

data class DefaultMenuItem(
    internal val id: String,
    internal val defaultItem: Boolean,
    val label: Label?,
    val action: Action?,
    val css_classes: List<String>,
    val children: List<MenuItem2>,
    val userroles: List<String>,
    val indicatorText: String?,
    private val _fullName: String? = null,
    val selected: Boolean = false
) : MenuItem2() {

    /**
     * Null or blank names become null here, so the helpers below never parse empty text.
     */
    private val nonBlankFullName: String?
        get() = _fullName?.takeIf(String::isNotBlank)

    /**
     * Reduces the action to its one string target, either function name, page id or URL; no action
     * gives null.
     */
    val target: String?
        get() = when (val target = action) {
            is FunctionAction -> target.function
            is PageAction -> target.page_id
            is UrlAction -> target.url
            null -> null
        }

    /**
     * Text before the first space, or the whole name if it has none: "Ada Lovelace" gives "Ada".
     */
    val firstWord: String?
        get() = runCatching { nonBlankFullName?.substringBefore(" ") }.getOrNull()

    // First letters of at most the first two words, uppercased
    val initials: String?
        get() = runCatching {
            // Example: " ada lovelace king " trims and splits into "ada" and "lovelace king",
            // giving "AL".
            nonBlankFullName
                ?.trim()
                ?.splitToSequence(" ", limit = 2)
                ?.mapNotNull(String::firstOrNull)
                ?.joinToString("")
                ?.uppercase()
        }.getOrNull()

    companion object {
        const val MAX_DEPTH = 8
    }
}

/*
 * Models a paywall response as nested data classes for Gson: top-level metadata, a Content block
 * holding items and query details, and an Options block of display flags. Every parameter has a
 * default, so absent JSON keys keep these values rather than null.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

import fi.pridarel.core.dealer2.data.CapiPaywallResponse

import com.google.gson.annotations.SerializedName as c_2

/**
 * Keep stops the shrinker from renaming fields that Gson matches to JSON keys by reflection.
 * Fields typed Any take whatever untyped structure Gson builds.
 */
@Keep
data class CapiPaywall2Response(
    val content: Content = Content(),
    val generated: Long = 0L,
    val id: String = "",
    val label: Any = Any(),
    val link: Any = Any(),
    val options: Options = Options(),
    @c_2("parent_id")
    val parentId: Any = Any(),
    val placeholder: Any = Any(),
    @c_2("source_feed_type")
    val sourceFeedType: String = "",
    @c_2("source_item_type")
    val sourceItemType: String = "",
    val switches: Any = Any(),
    val type: String = "",
    val uuid: String = ""
) {
    /**
     * Items are parsed with the CapiPaywallResponse model from the dealer2 package.
     */
    @Keep
    data class Content(
        @c_2("default_item_style")
        val defaultItemStyle: String = "",
        val generated: Long = 0L,
        val headers: Headers = Headers(),
        val hits: Int = 0,
        val items: List<CapiPaywallResponse> = listOf(),
        val query: Query = Query(),
        val responseContext: List<Any> = listOf()
    ) {
        /**
         * The Cache-Control key contains a hyphen, so it needs an explicit serialized name to
         * reach this field.
         */
        @Keep
        data class Headers(
            @c_2("Cache-Control")
            val cacheControl: String = ""
        )

        @Keep
        data class Query(
            val params: Params = Params(),
            val url: String = ""
        ) {
            @Keep
            data class Params(
                val app: String = "",
                val client: String = ""
            )
        }
    }

    @Keep
    data class Options(
        @c_2("carousel_tabs_from")
        val carouselTabsFrom: String = "",
        @c_2("content_align")
        val contentAlign: String = "",
        val headers: Headers = Headers(),
        @c_2("no_label_action")
        val noLabelAction: Boolean = false,
        @c_2("preload_items")
        val preloadItems: Boolean = false,
        val style: String = ""
    ) {
        @Keep
        data class Headers(
            @c_2("Cache-Control")
            val cacheControl: String = ""
        )
    }
}

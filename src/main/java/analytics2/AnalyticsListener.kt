/*
 * Defines the grid and promo-carousel view and click events and the listener that receives them.
 * Each event subtype is a data class that passes its own fields into its base class constructor. A
 * tracker can therefore read action, label, content type and surf id the same way without knowing
 * the subtype.
 */
package analytics2

interface AnalyticsListener {
    sealed class ViewEvent(
        val action: String,
        val label: String? = null,
        private val category: String? = null,
        val surfId: String? = null,
    ) {
        /**
         * A grid view puts its title in action and has no label. As a data class, its equality
         * covers only title and surfRecommendationId, which lets a tracker spot repeats.
         */
        data class Grid(
            val title: String,
            val surfRecommendationId: String?,
        ) : ViewEvent(
            action = title,
            surfId = surfRecommendationId,
        )

        /**
         * Promo events fix category and action to literals and carry the title as the label
         * instead.
         */
        data class Promo(
            val title: String,
            val surfRecommendationId: String?,
        ) : ViewEvent(
            category = "carousel",
            action = "view",
            label = title,
            surfId = surfRecommendationId,
        )
    }

    sealed class ClickEvent(
        val action: String,
        val label: String? = null,
        private val category: String? = null,
        val contentType: String? = null,
        val surfId: String? = null,
    ) {
        /**
         * A grid click carries the container label as action and the item title as label, so
         * clicks on different items in one container stay distinct.
         */
        data class Grid(
            val title: String,
            val containerLabel: String,
            val itemType: String?,
            val surfRecommendationId: String?,
        ) : ClickEvent(
            action = containerLabel,
            label = title,
            contentType = itemType,
            surfId = surfRecommendationId,
        )

        data class Promo(
            val title: String,
            val itemType: String,
            val surfRecommendationId: String?,
        ) : ClickEvent(
            category = "carousel",
            action = "click",
            label = title,
            contentType = itemType,
            surfId = surfRecommendationId,
        )
    }

    fun trackClick(event: ClickEvent)
    fun trackView(event: ViewEvent)
}

/*
 * Checks ComponentMapper, which turns page components and items parsed with Gson into row and card
 * data for the browsing lists. One page JSON holds seven components, each of a different type or
 * style. Every component must map to exactly one row, whose class and key field are checked. A
 * second test maps single items by card style and checks the navigation action each card gets. It
 * is a plain JUnit test with no Android runtime.
 */
package fi.pridarel.ruutu2.domain.mapping

import app.browsing.carousel.CardDefaultViewHolderData
import app.browsing.carousel.CardHoverboxViewHolderData
import app.browsing.carousel.CarouselViewHolderData
import app.browsing.carousel.HeaderViewHolderData
import app.browsing.carousel.MarceViewHolderData
import app.browsing.carousel.NavigationAction
import app.browsing.carousel.PromoCarouselData
import app.browsing.carousel.SportIconsViewHolderData
import app.browsing.carousel.TextDisplayViewHolderData
import app.browsing2.ViewType
import com.google.gson.GsonBuilder
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.componentapi.domain.capiV2ContentDeserializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ComponentMapperTest {

    /**
     * Gson reads every CapiV2ContentClass value through capiV2ContentDeserializer instead of its
     * reflective default.
     */
    private val gson = GsonBuilder().registerTypeAdapter(CapiV2ContentClass::class.java, capiV2ContentDeserializer).create()

    /**
     * extra is pasted after the items array, so it must begin with a comma. For example, item("a",
     * ",\"title\": \"A\"") ends with "items": [] ,"title": "A"}.
     */
    private fun item(id: String, extra: String = "") =
        """{"id": "$id", "uuid": "u-$id", "type": "CardDefault", "source_item_type": "series", "buttons": [], "items": [] $extra}"""

    private val page = gson.fromJson("""
        {"id": "home", "components": [
          {"id": "c1", "type": "Carousel", "uuid": "c1", "options": {}, "label": {"text": "Uutuudet"},
           "content": {"default_item_style": "CardDefault", "items": [${item("s1", ""","title": "One"""")}]}},
          {"id": "c2", "type": "Carousel", "uuid": "c2", "options": {"style": "Promo"}, "content": {"items": [${item("p1")}]}},
          {"id": "c3", "type": "Container", "uuid": "c3", "options": {}, "content": {"default_item_style": "CardOverview", "items": [${item("h1", ""","title": "Head"""")}]}},
          {"id": "c4", "type": "Container", "uuid": "c4", "options": {}, "content": {"default_item_style": "TextDisplay", "items": [${item("t1", ""","markup": "<p>x</p>"""")}]}},
          {"id": "c5", "type": "Container", "uuid": "c5", "options": {}, "content": {"default_item_style": "SportIcons", "items": [${item("i1")}]}},
          {"id": "c6", "type": "CardSinglePromo", "uuid": "c6", "options": {}, "content": {"items": [${item("m1", ""","title": "Marce"""")}]}},
          {"id": "c7", "type": "Unknown", "uuid": "c7", "options": {}, "content": {}}
        ]}""", CapiV2Page::class.java)

    @Test
    fun eachComponentTypeMapsToItsViewHolderData() {
        // single() requires exactly one entry per component. For the Unknown type that entry is
        // null.
        val rows = page.components.map { ComponentMapper().buildRows(it).single() }

        // A Carousel whose default_item_style is CardDefault gives a large carousel that carries
        // its label text as its title.
        assertEquals(ViewType.LARGE_CAROUSEL, (rows[0] as CarouselViewHolderData).getStatus())
        assertEquals("Uutuudet", (rows[0] as CarouselViewHolderData).title)
        // The Promo style option turns the same Carousel type into PromoCarouselData.
        assertTrue(rows[1] is PromoCarouselData)
        // A Container in CardOverview style becomes a header taken from its item, keeping the item
        // id "h1".
        assertEquals("h1", (rows[2] as HeaderViewHolderData).contentId)
        assertEquals("<p>x</p>", (rows[3] as TextDisplayViewHolderData).description)
        assertTrue(rows[4] is SportIconsViewHolderData)
        assertEquals("Marce", (rows[5] as MarceViewHolderData).title)
        // An unrecognized component type gives a null row rather than throwing.
        assertNull(rows[6])
    }

    @Test
    fun cardWithoutTextBecomesHoverCardAndUpcomingCardWithoutLinkOpensRightsDialog() {
        val mapper = ComponentMapper()
        val titled = gson.fromJson(item("a", ""","title": "A", "link": {"target": {"type": "series", "value": "a"}}"""), CapiV2Item::class.java)
        // upcoming is set with an empty rights list and no title or link.
        val upcoming = gson.fromJson(item("b", ""","upcoming": true, "rights": []"""), CapiV2Item::class.java)

        // A titled card with a link target navigates to that target's value.
        val card = mapper.mapCardByStyle("CardDefault", titled, "Uutuudet") as CardDefaultViewHolderData
        assertEquals("a", (card.action as NavigationAction.NavigateToTarget).target.value)
        // The untitled upcoming card becomes a hover box that opens the upcoming dialog instead of
        // navigating.
        val hover = mapper.mapCardByStyle("CardDefault", upcoming, "Uutuudet") as CardHoverboxViewHolderData
        assertTrue(hover.action is NavigationAction.NavigateToUpComingDialog)
    }
}

/*
 * Parses CapiV2Page JSON with a Gson whose only registered adapter is capiV2ContentDeserializer.
 * It checks a full page with mixed content and a sparse page that relies on defaults. For each
 * element of content.items the expected result is either a CapiV2Item or a nested CapiV2Component.
 */
package fi.pridarel.browsing.componentapi.domain

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CapiV2PageParsingTest {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(CapiV2ContentClass::class.java, capiV2ContentDeserializer)
        .create()

    /**
     * The first component holds three elements: a series card with a size-keyed image map and
     * icons given as an array, a broadcast card whose icons come as an object keyed by id, and a
     * grid element with its own content block, which is expected to parse as a nested component.
     */
    private val page = """
        {"id": "home", "metadata": {},
         "components": [
           {"id": "c1", "type": "carousel", "uuid": "u1", "content": {"default_item_style": "card", "hits": 3, "items": [
             {"id": "s1", "uuid": "i1", "type": "card", "source_item_type": "series", "title": "Series one",
              "media": {"images": {"1280x720": "https://img/s1.jpg"}},
              "icons": [{"id": "hd", "name": "hd", "always_show": true}], "buttons": []},
             {"id": "v1", "uuid": "i2", "type": "card", "source_item_type": "broadcast", "title": "Live news",
              "icons": {"football": {"title": "Jalkapallo", "image": "https://img/f.png"}, "bad": {"title": "x"}},
              "buttons": []},
             {"id": "g1", "type": "grid", "content": {"items": []}}
           ]}},
           {"id": "c2", "type": "list", "content": {"items": [
             {"id": "p1", "uuid": "i3", "type": "link", "source_item_type": "page", "title": "Kids", "buttons": []}
           ]}}
         ]}
    """.trimIndent()

    @Test
    fun pageParsesIntoComponentsAndItemsOfEachType() {
        val parsed = gson.fromJson(page, CapiV2Page::class.java)

        assertEquals("home", parsed.id)
        assertEquals(listOf("c1", "c2"), parsed.components.map { it.id })
        val items = parsed.components[0].content.items
        val series = items[0] as CapiV2Item
        assertEquals("series", series.sourceItemType)
        // The images come from media.images, with the 1280x720 key split into width 1280 and
        // height 720.
        assertEquals(mapOf(fk.ImageKey(1280, 720) to "https://img/s1.jpg"), series.images)
        assertTrue((items[1] as CapiV2Item).isBroadcast)
        // Of the two object-form icons, only football comes through, as a Sport icon. The entry
        // bad, which lacks an image, is not in the list.
        assertEquals(listOf("Jalkapallo"), (items[1] as CapiV2Item).icons!!.list.map { (it as Icon.Sport).title })
        assertTrue(items[2] is CapiV2Component)
        // The second component's single link element is also a plain item, here with source type
        // page.
        assertEquals("page", (parsed.components[1].content.items.single() as CapiV2Item).sourceItemType)
    }

    @Test
    fun missingOptionalKeysGetTheirDefaults() {
        // There is no metadata, heading, options, switches, uuid, title, buttons or images; the
        // only link field is href.
        val sparse = """
            {"id": "kids", "components": [
              {"id": "c1", "type": "list", "content": {"items": [
                {"id": "p1", "type": "link", "source_item_type": "page", "link": {"href": "/kids"}}
              ]}}
            ]}
        """.trimIndent()

        val parsed = gson.fromJson(sparse, CapiV2Page::class.java)

        // A missing heading still gives a heading whose label equals a default CapiV2Label.
        assertEquals(CapiV2Label(), parsed.heading.label)
        val component = parsed.components.single()
        assertEquals("", component.capiV2Options.style)
        assertTrue(component.switches.isEmpty())
        val item = component.content.items.single() as CapiV2Item
        // bgImage is true when the key is absent.
        assertTrue(item.bgImage)
        assertTrue(item.items.isEmpty())
        assertTrue(item.details.isEmpty())
        // The link has only href, so its target type falls back to NONE.
        assertEquals(CapiItemType.NONE, item.link!!.target.type)
    }
}

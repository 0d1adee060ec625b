package fi.pridarel.browsing.componentapi.api

import com.sun.net.httpserver.HttpServer
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import fi.pridarel.ruutu2.di.NetworkModule
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ComponentApiGsonTest {
    private val page = """{"id":"home","components":[{"id":"c1","type":"Grid","content":{"items":[
        {"id":"c2","type":"Carousel","content":{}},
        {"id":"42","uuid":"u","type":"Card","source_item_type":"series","title":"Series","buttons":[]}]}}]}"""

    @Test
    fun pageItemsAreSplitIntoComponentsAndItemsByTheAppGson() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/v2/page/home") { exchange ->
            val body = page.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val api = Retrofit.Builder()
                .baseUrl("http://${server.address.hostString}:${server.address.port}/api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(NetworkModule.provideGson()))
                .build()
                .create(ComponentApi::class.java)

            val items = api.getPage("home", emptyMap(), null, null).blockingGet().components.single().content.items

            assertTrue(items[0] is CapiV2Component)
            assertEquals("Series", (items[1] as CapiV2Item).title)
        } finally {
            server.stop(0)
        }
    }
}

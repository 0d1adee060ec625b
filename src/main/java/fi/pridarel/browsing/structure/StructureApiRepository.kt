/*
 * Wraps AppConfigApi calls: the app config, version policy and search structure come back as
 * RxJava Observables, and the menus come from a suspend function. getAppVersionPolicy maps the
 * config to a policy and logs any error with Timber. It then replaces that error with an empty
 * policy, so subscribers never receive an error. getMenu fetches three menu sections in turn and
 * converts their nested items into menu entries.
 */
package fi.pridarel.browsing.structure

import fi.pridarel.core.gatling.v2.Item
import fi.pridarel.core.gatling.v2.MenuResponse
import io.reactivex.Observable as p_2
import okhttp3.ResponseBody
import timber.log.Timber
import unnamed.AppConfigResponse
import app.menu.DefaultMenuItem
import app.menu.MenuItem2
import app.menu.MenuSection
import app.menu.Menus
import mediaapi.AppConfigApi

class StructureApiRepository constructor(private val structureApi: AppConfigApi) {

    fun getAppConfig(client: String): p_2<AppConfigResponse> {
        return structureApi.fetchAppConfigCall(client).toObservable()
    }

    fun getAppVersionPolicy(client: String): p_2<AppVersionPolicy> {
        // If fromResponse throws inside map, RxJava turns the exception into an error signal. That
        // signal is then logged and replaced below.
        return structureApi.fetchAppConfigCall(client)
                .map { appConfigResponse -> toAppVersionPolicy(appConfigResponse) }
                .toObservable()
                .doOnError { it.logError() }
                .onErrorReturn {
                    // The fallback policy has an empty blacklist, so isBlacklisted returns false
                    // for every version.
                    AppVersionPolicy("", "", "", "", emptyList(), "", )
                }
    }

    /** The structure of page [id] (700 is the search page) of the structure API at [endpoint]. */
    fun fetchSearchStructure(endpoint: String, id: Int): p_2<ResponseBody> =
        structureApi.fetchStructure("${endpoint}structures/$id/").toObservable()

    private fun toAppVersionPolicy(response: AppConfigResponse): AppVersionPolicy {
        return AppVersionPolicy.fromResponse(response)
    }

    private fun Throwable.logError() {
        Timber.e(this, "Error while getting appversion")
    }

    /**
     * Converts children recursively, turning null children or userroles into empty lists. The last
     * argument is always null.
     */
    private fun toMenuItem(item: Item): DefaultMenuItem {
        return DefaultMenuItem(
                item.id,
                item.default,
                item.label,
                item.action,
                item.css_classes,
                item.children?.map { toMenuItem(it) } ?: emptyList(),
                item.userroles ?: emptyList(),
                null)
    }

    private fun toMenuEntries(menuResponse: MenuResponse): List<MenuItem2> {
        return menuResponse.menu_items.items.map { toMenuItem(it) }
    }

    /**
     * The three fetches run one after another. If any of them throws, the exception propagates and
     * no Menus is built.
     */
    suspend fun getMenu(client: String): Menus {
        val primary = toMenuEntries(structureApi.fetchMenu(client, MenuSection.Primary.menuName))
        val content = toMenuEntries(structureApi.fetchMenu(client, MenuSection.Content.menuName))
        val tools = toMenuEntries(structureApi.fetchMenu(client, MenuSection.Tools.menuName))

        return Menus(primary, content, tools)
    }
}

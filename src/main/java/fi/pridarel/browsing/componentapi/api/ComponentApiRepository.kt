/*
 * Wraps ComponentApi so that callers pass only page ids, URLs and tokens, while it adds the fixed
 * app and client values, swaps in current tokens and builds a Paging flow. The suspend methods
 * check whether the caller's params carry a user_auth_token or user_access_token key. If so, they
 * route the call through reAuthenticateAndRequest and fill those keys from the auth status it
 * provides. The paywall methods use RxJava Singles, and the second one first loads a page to learn
 * the paywall URL, then chains the paywall request onto it with flatMap.
 */
package fi.pridarel.browsing.componentapi.api

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.auth3.FenravoToken as AccessToken
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.componentapi.domain.paging.PagingComponentSource
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.reAuthenticateAndRequest
import fi.pridarel.core.dealer.data.CapiPaywall2Response
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.briveria.BriveRiaToken
import io.reactivex.Single as v_2
import kotlinx.coroutines.flow.Flow

/**
 * Repository for fetching content from the component API.
 */
class ComponentApiRepository(
    private val componentApi: ComponentApi,
    private val client: String,
    private val app: String,
    private val accountState: AuthStateStore,
    private val reAuthenticationProvider: AuthenticationHelper
) {
    /**
     * Creates a flow of paged content class items for use with Android Paging.
     *
     * @param url The endpoint URL to fetch content from
     * @param params Additional query parameters to include in the request
     * @param pageSize The number of items to load in each request
     * @param initialItems Items to prepend to the first page
     */
    fun getContentClassPager(
        url: String, params: Map<String, String>, initialItems: List<CapiV2ContentClass>, pageSize: Int,
    ): Flow<PagingData<CapiV2ContentClass>> {
        // Replace the favorites queries with the supla_series query
        val newParams = params.mapValues {
            // Only values change and the keys stay, so {favorites_string=abc, x=1} becomes
            // {favorites_string=supla_series, x=1}.
            if (it.key == "favorites_string" || it.key == "favorites_string_crossbow") "supla_series" else it.value
        }

        // With prefetchDistance 4, Paging loads the next page once the user scrolls within 4 items
        // of the loaded end.
        val pagingConfig = PagingConfig(
            pageSize = pageSize,
            prefetchDistance = 4,
        )

        // Pager invokes the factory whenever it needs a new PagingComponentSource, for example
        // after invalidation, and each source gets the same rewritten params and initial items.
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = {
                PagingComponentSource(
                    url = url,
                    queryParams = newParams,
                    componentApi = componentApi,
                    initialItems = initialItems,
                    pageSize = pageSize,
                    reAuthenticationProvider = reAuthenticationProvider
                )
            },
        ).flow
    }

    /**
     * Fetches a component from the component API.
     *
     * @param url The endpoint URL to fetch content from
     * @param params Additional query parameters to include in the request
     * @param limit The number of items to fetch
     * @return The component containing the requested content
     */
    suspend fun getCapiV2ComponentSuspend(
        url: String, params: Map<String, String>, limit: Int = 12
    ): CapiV2Component {
        // Replace the favorites queries with the supla_series query
        val newParams = params.mapValues {
            if (it.key == "favorites_string" || it.key == "favorites_string_crossbow") "supla_series" else it.value
        }

        // Token keys act as markers: the call is wrapped in reAuthenticateAndRequest only when one
        // of them is present, and otherwise it is sent once with offset 0.
        if (!newParams.containsKey("user_auth_token") && !newParams.containsKey("user_access_token")) {
            return componentApi.fetchComponent(url, newParams, 0, limit)
        }

        return reAuthenticateAndRequest(reAuthenticationProvider) { authStatus ->
            val authenticatedParams = newParams.mapValues {
                when (it.key) {
                    "user_auth_token" -> authStatus.briveRiaToken.token
                    "user_access_token" -> authStatus.fenravoToken.value
                    else -> it.value
                }
            }

            componentApi.fetchComponent(url, authenticatedParams, 0, limit)
        }
    }

    suspend fun getCapiV2PageSuspend(
        pageId: String, pageType: String, params: Map<String, String>
    ): CapiV2Page {
        // The fixed app and client values and the current role from accountState overwrite any
        // same-named keys the caller passed.
        val finalParams = params.toMutableMap().apply {
            this["app"] = app
            this["client"] = client
            this["userroles"] = accountState.briveRiaToken.userRole
        }

        if (!finalParams.containsKey("user_auth_token") && !finalParams.containsKey("user_access_token")) {
            // Null offset and limit leave those parameters out of the request entirely.
            return componentApi.getPageByType(pageType, pageId, finalParams, null, null)
        }

        return reAuthenticateAndRequest(reAuthenticationProvider) { authStatus ->
            val authenticatedParams = finalParams.mapValues {
                when (it.key) {
                    "user_auth_token" -> authStatus.briveRiaToken.token
                    "user_access_token" -> authStatus.fenravoToken.value
                    "userroles" -> authStatus.briveRiaToken.userRole
                    else -> it.value
                }
            }

            componentApi.getPageByType(pageType, pageId, authenticatedParams, null, null)
        }
    }

    fun getPaywall(
        productId: String, type: ContentType, token: AccessToken
    ): v_2<CapiPaywallResponse> {
        // An empty token becomes null, so Retrofit omits user_access_token instead of sending it
        // blank.
        val accessToken = token.let {
            if (it.isNotEmpty()) {
                it.value
            } else {
                null
            }
        }
        return requestPaywall(productId, type, accessToken)
    }

    fun getPaywall2(
        fenravoToken: AccessToken, briveRiaToken: BriveRiaToken
    ): v_2<CapiPaywall2Response> {
        return requestPaywall2(fenravoToken, briveRiaToken)
    }

    private fun requestPageWithAuth(
        componentId: String,
        params: Map<String, String>,
        offset: Int,
        limit: Int = 12,
        authToken: String
    ): v_2<CapiV2Page> {
        // authToken is written as user_auth_token, overwriting any caller value, alongside the
        // fixed app and client.
        val finalParams = params.toMutableMap().apply {
            this["app"] = app
            this["client"] = client
            this["user_auth_token"] = authToken
        }

        return componentApi.getPage(componentId, finalParams, offset, limit)
    }

    private fun requestPage(pageId: String, params: Map<String, String>): v_2<CapiV2Page> {
        val finalParams = params.toMutableMap().apply {
            this["app"] = app
            this["client"] = client
        }
        return componentApi.getPage(pageId, finalParams, null, null)
    }

    private fun requestPaywall(
        id: String,
        type: ContentType,
        accessToken: String?,
    ): v_2<CapiPaywallResponse> {
        return componentApi.getPaywall(id, type.value, accessToken, client, app)
    }

    private fun requestPaywall2(
        accessToken: AccessToken,
        ovpToken: BriveRiaToken
    ): v_2<CapiPaywall2Response> {
        val params = mapOf<String, String>("userroles" to ovpToken.userRole)

        // The Fenravo token decides both branches below. When it is non-empty, the page is
        // requested with the BriveRia token as user_auth_token and the paywall with the Fenravo
        // value. When it is empty, neither token is sent.
        val accessToken = if (accessToken.isNotEmpty()) {
            accessToken.value
        } else {
            null
        }

        // The paywall URL is read from the first component of page 2607
        return (if (accessToken != null) {
            requestPageWithAuth("2607", params, 0, authToken = ovpToken.token)
        } else {
            requestPage("2607", params)
        }).flatMap { page ->
            val url = page.components.firstOrNull()!!.content.query.url
            componentApi.fetchPaywall2(
                accessToken = accessToken,
                url = url,
                client = client,
                app = app
            )
        }
    }
}

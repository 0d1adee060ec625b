/*
 * Supplies pages of content items to the Paging library, keyed by item offset rather than page
 * number. When initial items are supplied, they are served as the first page without a fetch;
 * other pages come from the component API using the offset and page size. If the query carries
 * user token parameters, the fetch runs through reAuthenticateAndRequest, with those parameter
 * values replaced by current tokens. A failure during a fetch is returned as a load error rather
 * than thrown.
 */
package fi.pridarel.browsing.componentapi.domain.paging

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState

import fi.pridarel.browsing.componentapi.api.ComponentApi
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.reAuthenticateAndRequest

/**
 * Pages component content, serving the given initial items as the first page when available
 */
class PagingComponentSource(
    val url: String,
    val queryParams: Map<String,String>,
    val componentApi: ComponentApi,
    private val initialItems: List<CapiV2ContentClass>,
    val pageSize: Int = DEFAULT_PAGE_SIZE,
    private val reAuthenticationProvider: AuthenticationHelper,
) :  PagingSource<Int, CapiV2ContentClass>() {

    override fun getRefreshKey(state: PagingState<Int, CapiV2ContentClass>): Int? {
        // Returns null when there is no anchor, so the refresh starts again at offset 0.
        return state.anchorPosition?.let { state.closestPageToPosition(it)?.nextKey }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CapiV2ContentClass> {

        // A null key marks the first load, which starts at offset 0.
        val page = params.key ?: 0

        // if the initial items have not been cleared, use them
        return if (page==0 && initialItems.isNotEmpty()){
            // With pageSize 8, five initial items give nextKey null and paging stops; eight or
            // more give nextKey 8 and serve only the first eight.
            val nextKey = when (initialItems.size < pageSize){
                true -> null
                false -> pageSize
            }
            LoadResult.Page(
                data = initialItems.take(pageSize),
                prevKey = null, // Only paging forward.
                nextKey = nextKey
            )
        }else{
            try {

                // used for login required content
                val response = if (queryParams.containsKey("user_auth_token")||queryParams.containsKey("user_access_token")) {
                    // Token values come from the authentication status handed to the block, and
                    // other parameters pass through unchanged.
                    reAuthenticateAndRequest<CapiV2Component>(
                        reAuthenticationProvider
                    ) { authenticationStatus ->
                        val mappedQueryParams = queryParams.mapValues { entry ->
                            when (entry.key) {
                                "user_auth_token" -> authenticationStatus.briveRiaToken.token
                                "user_access_token" -> authenticationStatus.fenravoToken.value
                                else -> entry.value
                            }
                        }
                        componentApi.fetchComponent(url, mappedQueryParams, page, pageSize)
                    }
                    // used for login free content
                } else {
                    componentApi.fetchComponent(url, queryParams, page, pageSize)
                }

                val items = response.content.items
                // Example: offset 16 with pageSize 8 gives prevKey 8.
                val prevKey = if (page == 0) null else page - pageSize
                // A short or empty page ends paging; a full page of 8 at offset 8 gives nextKey
                // 16.
                val nextKey = if (items.isEmpty() || items.size<pageSize) null else page+pageSize

                LoadResult.Page(
                    data = items,
                    prevKey = prevKey,
                    nextKey = nextKey
                )

            } catch (t: Throwable) {
                // Catches every Throwable, so the paging library shows an error state instead of
                // the exception escaping.
                LoadResult.Error(t)
            }

        }

    }

    companion object {
        const val DEFAULT_PAGE_SIZE = 8
    }

}

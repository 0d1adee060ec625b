/*
 * Retrofit endpoints that list, add and delete bookmark list items, each sending the access token
 * in the authorization header; listing returns an RxJava Single, while the other two suspend.
 */
package fi.pridarel.browsing.bookmark

import retrofit2.http.Body as a_2
import retrofit2.http.DELETE as b_2
import retrofit2.http.GET as f_2
import retrofit2.http.Header as i_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2

import io.reactivex.Single as v_2

import okhttp3.ResponseBody as e0_2

import retrofit2.Response as t_2

interface BookmarkApi {
    @f_2("v1/lists/items")
    fun listItems(@i_2("authorization") accessToken: String): v_2<BookmarkItemList>

    @o_2("v1/lists/{listName}/items")
    suspend fun addItem(@s_2("listName") listName: String, @i_2("authorization") accessToken: String, @a_2 content: BookmarkRequestBody): BookmarkResponseItem

    /**
     * Returning Response lets callers check the HTTP status rather than getting a parsed body.
     */
    @b_2("v1/lists/{listName}/items/{bookmarkId}")
    suspend fun deleteItem(@s_2("listName") listName: String, @s_2("bookmarkId") bookmarkId: String, @i_2("authorization") accessToken: String): t_2<e0_2>
}

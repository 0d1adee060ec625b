/*
 * Declares four operations on bookmark list items as interface methods whose annotation strings
 * are relative paths. The {listName} and {bookmarkId} placeholders have the same names as the
 * strings on their matching parameters, and every method also takes a token under the
 * "authorization" string. Each method ends with a d_2 parameter typed by its result and returns
 * Object.
 */
package fi.telbetra.network.bookmark;

import Lg.F_2;

import Og.a_2;
import Og.b_2;
import Og.f_2;
import Og.i_2;
import Og.o_2;
import Og.p_2;
import Og.s_2;

import eg.E_2;

import rf.d_2;

public interface BookmarkApi {
    @f_2("v1/lists/items")
    Object getAllBookmarks(
            @i_2("authorization") String auth_token,
            d_2<? super BookmarkListResponse> continuation
            );
    @o_2("v1/lists/{listName}/items")
    Object addBookmarkSuspend(
            @s_2("listName") String listName,
            @i_2("authorization") String auth_token,
            @a_2 BookmarkRequestBody body,
            d_2<? super BookmarkResponseItem> continuation

    );

    @p_2 ("v1/lists/{listName}/items/{bookmarkId}")
    Object updateBookmarkSuspend(
            @s_2("listName") String listName,
            @s_2("bookmarkId") String bookmarkId,
            @i_2("authorization") String auth_token,
            @a_2 BookmarkRequestBody body,
            d_2<? super BookmarkResponseItem> continuation
            );

    /**
     * Unlike add and update, delete takes no body, and its d_2 is typed F_2<E_2> rather than a
     * bookmark item.
     */
    @b_2 ("v1/lists/{listName}/items/{bookmarkId}")
    Object deleteBookmarkSuspend(
            @s_2("listName") String listName,
            @s_2("bookmarkId") String bookmarkId,
            @i_2("authorization") String auth_token,
            d_2<? super F_2<E_2>> continuation
    );


}

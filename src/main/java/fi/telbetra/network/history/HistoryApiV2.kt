/*
 * Declares the history calls on the v2/{type} routes. Each call takes an auth string named
 * Authorization and a type named like the route placeholder. getHistory lists entries; track,
 * finish and hide send a HistoryItemBody under v2/{type}/{id}/...; delete removes an entry. track,
 * finish and delete each have a form that does not suspend and returns o_2<HistoryResponse>, plus
 * a suspend form that returns HistoryResponse directly. hide has only the suspend form, and every
 * call yields a HistoryResponse.
 */
package fi.telbetra.network.history

import Le.o_2

import Og.a_2
import Og.b_2
import Og.f_2
import Og.i_2
import Og.s_2
import Og.t_2

interface HistoryApiV2 {
    /**
     * Callers who omit the paging and sorting arguments ask for up to 5000 items from offset 0,
     * with sortBy "updated" and showHidden false.
     */
    @f_2("v2/{type}")
    suspend fun getHistory(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @t_2("consumerService") consumerService: String,
        @t_2("id") id: String? = null,
        @t_2("finished") finished: Boolean? = null,
        @t_2("offset") offset: Int = 0,
        @t_2("limit") limit: Int = 5000,
        @t_2("seriesId") seriesId: String? = null,
        @t_2("sortBy") sortBy: String? = "updated",
        @t_2("showHidden") showHidden: Boolean = false,
    ): HistoryResponse

    /**
     * It has the same parameters and defaults as getHistory, and both are suspend functions.
     */
    @f_2("v2/{type}")
    suspend fun getHistorySuspend(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @t_2("consumerService") consumerService: String,
        @t_2("id") id: String? = null,
        @t_2("finished") finished: Boolean? = null,
        @t_2("offset") offset: Int = 0,
        @t_2("limit") limit: Int = 5000,
        @t_2("seriesId") seriesId: String? = null,
        @t_2("sortBy") sortBy: String? = "updated",
        @t_2("showHidden") showHidden: Boolean = false,
    ): HistoryResponse


    /**
     * This form returns an o_2 wrapper instead of suspending. trackSuspend uses the same route and
     * arguments.
     */
    @Og.o_2("v2/{type}/{id}/track")
    fun track(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @s_2("id") id: String,
        @a_2 body: HistoryItemBody,
    ): o_2<HistoryResponse>


    @Og.o_2("v2/{type}/{id}/track")
    suspend fun trackSuspend(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @s_2("id") id: String,
        @a_2 body: HistoryItemBody,
    ): HistoryResponse

    /**
     * The route matches track except for its last segment, finish. The body supplies
     * consumerService and may add position and seriesId.
     */
    @Og.o_2("v2/{type}/{id}/finish")
    fun finish(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @s_2("id") id: String,
        @a_2 body: HistoryItemBody,
    ): o_2<HistoryResponse>


    @Og.o_2("v2/{type}/{id}/finish")
    suspend fun finishSuspend(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @s_2("id") id: String,
        @a_2 body: HistoryItemBody,
    ): HistoryResponse


    /**
     * Hiding has no form that avoids suspending.
     */
    @Og.o_2("v2/{type}/{id}/hide")
    suspend fun hide(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @s_2("id") id: String,
        @a_2 body: HistoryItemBody,
    ): HistoryResponse

    /**
     * Unlike track, id is not in the route string here. It carries the same annotation as
     * getHistory's filters, as consumerService does.
     */
    @b_2("v2/{type}")
    fun delete(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @t_2("id") id: String,
        @t_2("consumerService") consumerService: String,
    ): o_2<HistoryResponse>

    @b_2("v2/{type}")
    suspend fun deleteSuspend(
        @i_2("Authorization") auth: String,
        @s_2("type") type: String,
        @t_2("id") id: String,
        @t_2("consumerService") consumerService: String,
    ): HistoryResponse
}

/*
 * Declares a GET whose full address is supplied on each call through the Url parameter. It sends
 * an Authorization header and yields the raw response body.
 */
package fi.telbetra.network.structure;

import Og.GET;
import Og.Header;
import Og.Url;

import eg.ResponseBody;

import rf.Continuation;

public interface GeoblockApi {
    @GET
    Object getGeoBlockSuspend(@Url String url, @Header("Authorization") String authorization,
            Continuation<? super ResponseBody> continuation);
}

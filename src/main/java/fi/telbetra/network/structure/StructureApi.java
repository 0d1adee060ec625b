/*
 * Declares two GET endpoints, one for the app version policy and one for navigation menu items.
 * Both take a clients query parameter and answer through a Continuation, and the menu request adds
 * menu_name.
 */
package fi.telbetra.network.structure;

import Og.GET;
import Og.Query;

import rf.Continuation;

public interface StructureApi {
    @GET("apps/v1/")
    Object getAppVersionPolicySuspend(@Query("clients") String clients,
            Continuation<? super AppConfigResponse> continuation);

    @GET("navigation/")
    Object getMenuItems(@Query("clients") String clients, @Query("menu_name") String menuName,
            Continuation<? super MenuResponse> continuation);
}

/*
 * Declares five operations that return Object and end with a d_2 parameter typed by the response.
 * Three have fixed relative path strings on f_2, with the placeholders {type}, {alias}, {pageType}
 * and {id} named after their s_2 parameters. getPaywallv2 and getCapiV2Component have a bare f_2
 * and instead take a leading y_2 string.
 */
package fi.telbetra.network.capi;

import Og.f_2;
import Og.j_2;
import Og.s_2;
import Og.t_2;
import Og.u_2;
import Og.y_2;

import fi.telbetra.network.dealer.data.CapiPaywall2Response;
import fi.telbetra.network.dealer2.data.CapiPaywallResponse;

import java.util.Map;

import rf.d_2;

public interface ComponentApi {
  @f_2("v2/{type}/alias/{alias}")
  Object getPageByContentAlias(
    @s_2("type") String type,
      @s_2("alias") String alias,
      @u_2 Map<String, String> headers,
      d_2<? super CapiV2Page> continuation
  );

  /**
   * The {id} placeholder is filled from the Java parameter named alias.
   */
  @f_2("v2/{pageType}/{id}")
  Object getCapiV2Page(@s_2("pageType") String pageType, @s_2("id") String alias, @u_2 Map<String, String> headers, d_2<? super CapiV2Page> continuation);

  /**
   * All six values go through t_2 names, and unlike the other methods this one takes no u_2 header
   * map.
   */
  @f_2("v2/paywall")
  Object getPaywall(
    @t_2("id") String id,
    @t_2("type") String type,
    @t_2("user_access_token") String  userAccessToken,
    @t_2("user_auth_token") String userAuthToken, @t_2("client") String client, @t_2("app") String app,
    d_2<? super CapiPaywallResponse> continuation);


  @f_2
  Object getPaywallv2(@y_2 String burl, @u_2 Map<String, String> headers, @t_2("client") String client, @t_2("app") String app, d_2<? super CapiPaywall2Response> continuation);

  @f_2
  Object getCapiV2Component(@y_2 String cutsom_url, @u_2 Map<String, String> headers, @j_2 Map<String, String> params, d_2<? super CapiV2Component> continuation);
}

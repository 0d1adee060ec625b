/*
 * Declares three dealer calls, each passing an apiKey under t_2 and an Authorization string under
 * i_2. checkoutInApp and getStatus return Object and end with a d_2 parameter, while doCheckout
 * takes no such parameter and returns u_2<CheckoutResponse> instead.
 */
package fi.telbetra.network.dealer2;

import Le.u_2;

import Og.a_2;
import Og.f_2;
import Og.i_2;
import Og.o_2;
import Og.t_2;

import fi.telbetra.network.dealer2.data.CheckoutInAppRequestBody;
import fi.telbetra.network.dealer2.data.CheckoutRequestBody;
import fi.telbetra.network.dealer2.data.CheckoutResponse;
import fi.telbetra.network.dealer2.data.DealerStatusResponse;

import rf.d_2;

public interface MeldeZo {

    /**
     * This call takes its own CheckoutInAppRequestBody rather than the CheckoutRequestBody used by
     * doCheckout.
     */
    @o_2 ("api/v2/inapp/checkout")
    Object checkoutInApp(@t_2("apiKey") String apiKey, @i_2("Authorization") String authorization, @a_2 CheckoutInAppRequestBody checkoutInAppRequestBody, d_2<? super CheckoutResponse> continuation);


    @o_2 ("api/v2/checkout")
    u_2<CheckoutResponse> doCheckout(
            @t_2("apiKey") String apiKey,
            @i_2("Authorization") String authorization,
            @a_2 CheckoutRequestBody checkoutRequestBody
    );

    @f_2("api/v2/status/me")
    Object getStatus(@t_2("apiKey") String apiKey, @i_2("Authorization") String authorization, d_2<? super DealerStatusResponse> continuation);
}

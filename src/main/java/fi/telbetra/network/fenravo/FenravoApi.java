/*
 * Declares one GET endpoint for consent data. It sends a subscription-key header and an
 * Authorization header, and returns the raw Response wrapping a ResponseBody.
 */
package fi.telbetra.network.fenravo;

import Lg.Response;

import Og.GET;
import Og.Header;

import eg.ResponseBody;

import rf.Continuation;

public interface FenravoApi {
    @GET("consent/v1/odc")
    Object getODCConsent(@Header("Ocp-Apim-Subscription-Key") String ocpApimSubscriptionKey,
            @Header("Authorization") String authorization,
            Continuation<? super Response<ResponseBody>> continuation);
}

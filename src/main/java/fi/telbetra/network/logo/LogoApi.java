/*
 * Offers the same icons GET endpoint in two forms: one returns a Call of LogoResponse, and the
 * other delivers the result through a Continuation.
 */
package fi.telbetra.network.logo;

import Le.Call;

import Og.GET;

import rf.Continuation;

public interface LogoApi {

    @GET("/api/icons")
    Call<LogoResponse> getLogos();

    @GET("/api/icons")
    Object getLogosSuspend(Continuation<? super LogoResponse> continuation);
}

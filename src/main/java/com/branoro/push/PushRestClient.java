/*
 * Retrofit interface that posts a PushBindRequest as the body to "bind" and emits the
 * PushBindResult.
 */
package com.branoro.push;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushRestClient {

    @POST("bind")
    Observable<PushBindResult> bind(@Body PushBindRequest pushBindRequest);
}

/*
 * Declares one Retrofit GET call to a fixed proxy path, sending three query parameters and
 * emitting the parsed result through an RxJava Observable.
 */
package com.branoro.news.rest;

import com.branoro.news.rest.result.TransFileResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsFileRestClient {

    @GET("/mas-api/proxy?alias=md.x2pr.file&fdType=mip&quality=pdf")
    Observable<TransFileResult> getFileTransUrl(@Query("access_token") String accessToken, @Query("docType") String docType, @Query("exParam") String exParam);
}

package com.branoro.rest;

import com.branoro.map.sdk.rest.result.Result;
import com.branoro.rest.result.MyFavoritesListResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RxFavouriteClient {

    /**
     * Query values are appended to the URL. Retrofit leaves out a parameter whose value is null.
     */
    @GET("my/favorite/list")
    Observable<Result<MyFavoritesListResult>> myFavoritesList(@Query("id") String account, @Query("type") String type);

    @GET("my/favorite/del")
    Observable<Result> myFavoritesDel(@Query("id") String id);

    /**
     * Every map entry becomes a URL-encoded form field. Retrofit rejects a null key or value in
     * the map.
     */
    @FormUrlEncoded
    @POST("my/favorite/add")
    Observable<Result> myFavoritesAdd(@FieldMap Map<String, String> json);

}

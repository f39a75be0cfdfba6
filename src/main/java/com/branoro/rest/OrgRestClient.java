/*
 * Declares Retrofit endpoints for organization data: two bulk loads of all employees and all
 * departments, lookups by uid or department id, and keyword search. Each returns an RxJava
 * Observable of the shared Result wrapper, and the youSync integer is sent as a plain query
 * parameter.
 */
package com.branoro.rest;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.map.sdk.rest.result.Result;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 查询组织结构
 */
public interface OrgRestClient {
    @GET("apiv2/organization/empsForInit")
    Observable<Result<OrganizationUser>> empsForInit();


    @GET("apiv2/organization/deptsForInit")
    Observable<Result<OrganizationDepart>> deptsForInit();

    @GET("apiv2/organization/emp")
    Observable<Result<OrganizationUser>> getEmp(@Query("uid") String uid, @Query("youSync") int youSync);


    @GET("apiv2/organization/search")
    Observable<Result<OrganizationUser>> search(@Query("keyword") String keyword);


    @GET("apiv2/organization/depts")
    Observable<Result<OrganizationDepart>> getDepts(@Query("id") String id, @Query("youSync") int youSync);

    @GET("apiv2/organization/emps")
    Observable<Result<OrganizationUser>> getEmpsByDept(@Query("id") String id, @Query("youSync") int youSync);



}

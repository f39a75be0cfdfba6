package com.branoro.rest;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.map.sdk.rest.result.Result;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * 查询组织结构
 */
public interface OrgRestClient {
    /**
     * The init endpoints take no parameters. Paths resolve against the Retrofit base URL, and the
     * body comes back wrapped in Result.
     */
    @GET("apiv2/organization/empsForInit")
    Observable<Result<OrganizationUser>> empsForInit();


    @GET("apiv2/organization/deptsForInit")
    Observable<Result<OrganizationDepart>> deptsForInit();

    @GET("apiv2/organization/emp")
    Observable<Result<OrganizationUser>> getEmp(String uid, int youSync);


    @GET("apiv2/organization/search")
    Observable<Result<OrganizationUser>> search(String keyword);


    @GET("apiv2/organization/depts")
    Observable<Result<OrganizationDepart>> getDepts(String id, int youSync);

    @GET("apiv2/organization/empsForInit")
    Observable<Result<OrganizationUser>> getEmpsByDept(String id, int youSync);



}

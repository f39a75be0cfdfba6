/*
 * Declares one Retrofit call that posts team JSON, members JSON and a talk group id as form fields
 * to team/createTeam, returning a Call of CreateTeamResult.
 */
package com.branoro.rest;

import com.branoro.rest.result.CreateTeamResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TeamRestClient {

    @FormUrlEncoded
    @POST("team/createTeam")
    Call<CreateTeamResult> createTeam(@Field("teamJson") String teamJson,
                                      @Field("membersJson") String membersJson,
                                      @Field("talkGroupId") String talkGroupId);

}

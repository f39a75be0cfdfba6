/*
 * Declares the Retrofit endpoints for contacts, groups, user profiles, access rights and roaming
 * messages, each wrapped in BaseImResult. Most methods return an RxJava Flowable.
 * getPersonalExtInfo2 returns a Retrofit Call for the same endpoint as getPersonalExtInfo, so it
 * can be run synchronously or enqueued. GET methods send arguments as URL query parameters,
 * FormUrlEncoded POSTs send them as form fields, and the two Multipart uploads send text parts
 * plus one file part. Most calls carry an appKey next to a user or group identifier.
 */
package com.branoro.rest;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.ContactAccess;
import com.branoro.rest.result.AttachmentInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.ContactsGroup;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.rest.result.GroupExtInfo;
import com.branoro.rest.result.PhoneInfo;
import com.branoro.rest.result.QueryRoamingMessageCountWithUidResult;
import com.branoro.rest.result.VCardExtInfo;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RxImRestClient {

    @GET("group/getExtInfo")
    Flowable<BaseImResult<GroupExtInfo>> getTeamExtInfo(@Query("appKey") String appKey, @Query("teamId") String teamIds);

    /**
     * The uids string goes unchanged into the uidToGet parameter, so its format is set by the
     * caller.
     */
    @GET("emp/getExtInfoV2")
    Flowable<BaseImResult<EmpExtInfo>> getPersonalExtInfo(@Query("appKey") String appKey, @Query("uidToGet") String uids);

    /**
     * Same endpoint and parameters as getPersonalExtInfo, but as a Call, which runs through
     * execute() on the calling thread or enqueue() with a callback.
     */
    @GET("emp/getExtInfoV2")
    Call<BaseImResult<EmpExtInfo>> getPersonalExtInfo2(@Query("appKey") String appKey, @Query("uidToGet") String uids);

    /**
     * The account argument is sent as the uid query value.
     */
    @GET("access/getUserAppAccess")
    Flowable<BaseImResult<String>> getUserAppAccess(@Query("appKey") String appKey, @Query("uid") String account);

    /**
     * 获取联系人组
     *
     * @param appKey
     * @param uid
     * @return
     */
    @GET("contacts/listContactsGroupByUid")
    Flowable<BaseImResult<List<ContactsGroup>>> getListContactsGroupByUid(@Query("appKey") String appKey, @Query("uid") String uid);

    /**
     * 获取默认组
     */
    @GET("contacts/getDefaultContactsGroupById")
    Flowable<BaseImResult<ContactsGroup>> getDefaultContactsGroupById(@Query("appKey") String appKey, @Query("uid") int uid);

    /**
     * 获取黑名单组
     */
    @GET("contacts/getBlackContactsGroupByUid")
    Flowable<BaseImResult<ContactsGroup>> getBlackContactsGroupByUid(@Query("appKey") String appKey, @Query("uid") int uid);


    /**
     * Takes no appKey; the numbers string goes unchanged into a single number parameter.
     */
    @Deprecated
    @GET("phonearea/getPhoneInfoByNumbers")
    Flowable<BaseImResult<List<PhoneInfo>>> getPhoneInfoByNumbers(@Query("number") String numbers);

    /**
     * gId is an int here but a String in the form-based group calls below.
     */
    @GET("contacts/getContactsGroupById")
    Flowable<BaseImResult<ContactsGroup>> getContactsGroupById(@Query("appKey") String appKey, @Query("gId") int gId);


    @FormUrlEncoded
    @POST("contacts/removeGroup")
    Flowable<BaseImResult> removeGroup(@Field("appKey") String appKey, @Field("gId") String gId);

    @FormUrlEncoded
    @POST("contacts/renameGroup")
    Flowable<BaseImResult> renameGroup(@Field("appKey") String appKey, @Field("gId") String gId, @Field("newGroupName") String newGroupName);

    @FormUrlEncoded
    @POST("contacts/addGroup")
    Flowable<BaseImResult> addGroup(@Field("appKey") String appKey, @Field("uid") String uid, @Field("groupName") String groupName);

    /**
     * Sends four form fields; unlike addContact, it has no gId.
     */
    @FormUrlEncoded
    @POST("contacts/remove")
    Flowable<BaseImResult> removeContact(@Field("appKey") String appKey,
                                         @Field("uid") String uid,
                                         @Field("fUid") String fUid,
                                         @Field("fAppKey") String fAppKey);

    /**
     * The appKey and teamId parts are RequestBody objects, so the caller sets their content; the
     * unnamed MultipartBody.Part carries its own part headers for the file.
     */
    @Multipart
    @POST("group/uploadPhoto")
    Flowable<BaseImResult<GroupExtInfo>> uploadGroupPhoto(@Part("appKey") RequestBody appKey,
                                                          @Part("teamId") RequestBody teamId,
                                                          @Part MultipartBody.Part file);

    /**
     * Same multipart layout as uploadGroupPhoto, with uid in place of teamId and the result typed
     * as AttachmentInfo.
     */
    @Multipart
    @POST("emp/uploadPhoto")
    Flowable<BaseImResult<AttachmentInfo>> uploadPersonalPhoto(@Part("appKey") RequestBody appKey,
                                                               @Part("uid") RequestBody uid,
                                                               @Part MultipartBody.Part file);

    /**
     * The result payload is a plain String.
     */
    @FormUrlEncoded
    @POST("emp/updateSign")
    Flowable<BaseImResult<String>> updatePersonalSign(@Field("appKey") String appKey,
                                                      @Field("uid") String uid,
                                                      @Field("sign") String sign);

    /**
     * 查询用户权限列表
     */
    @GET("access/getUserAccessList")
    Flowable<BaseImResult<List<ContactAccess>>> getUserAccessList(@Query("appKey") String appKey, @Query("uid") String uid,
                                                                  @Query("type") int type);


    /**
     * Same four fields as removeContact plus gId.
     */
    @FormUrlEncoded
    @POST("contacts/add")
    Flowable<BaseImResult> addContact(@Field("appKey") String appKey,
                                      @Field("uid") String uid,
                                      @Field("fUid") String fUid,
                                      @Field("fAppKey") String fAppKey,
                                      @Field("gId") String gId);

    @FormUrlEncoded
    @POST("roaming/queryRoamingMessagesWithUid")
    Flowable<BaseImResult<List<IMMessage>>> queryRoamingMessagesWithUid(@Field("fId") String fId,
                                                                        @Field("appKey") String appKey,
                                                                        @Field("sId") String sId,
                                                                        @Field("sIdType") String sIdType,
                                                                        @Field("beginId") String beginId,
                                                                        @Field("type") String type,
                                                                        @Field("subType") String subType,
                                                                        @Field("max") int max,
                                                                        @Field("toAppKey") String toAppKey);

    /**
     * Takes the same filters as queryRoamingMessagesWithUid except beginId and max.
     */
    @FormUrlEncoded
    @POST("roaming/queryRoamingMessageCountWithUid")
    Flowable<BaseImResult<QueryRoamingMessageCountWithUidResult>> queryRoamingMessageCountWithUid(@Field("fId") String fId,
                                                                                                  @Field("appKey") String appKey,
                                                                                                  @Field("sId") String sId,
                                                                                                  @Field("sIdType") String sIdType,
                                                                                                  @Field("type") String type,
                                                                                                  @Field("subType") String subType,
                                                                                                  @Field("toAppKey") String toAppKey);

    /**
     * Uses the apiv2 path prefix, unlike the other contact calls in this interface.
     */
    @FormUrlEncoded
    @POST("apiv2/contacts/black")
    Flowable<BaseImResult> blackContact(@Field("appKey") String appKey,
                                        @Field("uid") String uid,
                                        @Field("fUid") String fUid,
                                        @Field("fAppKey") String fAppKey);

    /**
     * 查看是否有查看用户详情的权限
     */
    @GET("emp/checkUserDetailAccess")
    Flowable<BaseImResult<VCardExtInfo>> checkUserDetailAccess(
            @Query("uid") String uid,
            @Query("appKey") String appKey,
            @Query("accessUid") String accessUid
    );
}

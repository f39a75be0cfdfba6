/*
 * Declares the Retrofit endpoints of the map SDK backend: start and home pages, widgets and their
 * snapshots, update checks, widget comments and scores, user login, password and profile calls,
 * feedback, favourites, mail and find settings, and login links. Each method returns an RxJava
 * Observable that emits the server's Result wrapper, typed by the data it carries, or untyped when
 * only success and message matter. Paths are relative to the Retrofit base URL. GET calls send
 * their arguments as query parameters, and form-encoded POSTs send them as body fields.
 */
package com.branoro.map.sdk.rest;

import com.branoro.map.sdk.model.Template;
import com.branoro.map.sdk.model.UserInfoData;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.CommentAndScore;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.FindSetting;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Snapshot;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MapRestClient {

    @GET("app/advert/startpage")
    Observable<Result<Page>> getStartPage();

    @GET("app/advert/homepage")
    Observable<Result<Page>> getHomePage();

    @GET("app/widgets")
    Observable<Result<GetWidgets>> getWidgets();

    /**
     * This overload hits a different path than the no-argument getWidgets and passes platform, app
     * key and app version as query parameters; the two checkUpdate methods are paired the same
     * way.
     */
    @GET("app/appWidgets")
    Observable<Result<GetWidgets>> getWidgets(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    @GET("app/widget/snapshot")
    Observable<Result<List<Snapshot>>> getSnapshots(@Query("identifier") String identifier, @Query("version") String version);

    @GET("app/checkupdate")
    Observable<Result<CheckUpdate>> checkUpdate();

    @GET("app/checkAppUpdate")
    Observable<Result<CheckUpdate>> checkUpdate(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    @GET("widget/comment/list")
    Observable<Result<CommentList>> getCommentList(
            @Query("identifier") String identifier, @Query("pageNum") int pageNum);

    @GET("widget/comment/getCommentAndScore")
    Observable<Result<CommentAndScore>> getCommentAndScore(@Query("identifier") String identifier);

    /**
     * The boolean hidden_name is form-encoded as the text "true" or "false".
     */
    @FormUrlEncoded
    @POST("widget/score/add")
    Observable<Result> addScore(
            @Field("identifier") String identifier, @Field("hidden_name") boolean hiddenName,
            @Field("score") int score);

    @FormUrlEncoded
    @POST("widget/commet/add")
    Observable<Result> addComment(
            @Field("identifier") String identifier, @Field("hidden_name") boolean hiddenName,
            @Field("content") String content);

    /**
     * The login field names come from the caller's map rather than from this interface; pwdLogin
     * and autoLogin both yield a PwdLogin result.
     */
    @FormUrlEncoded
    @POST("user/pwdlogin")
    Observable<Result<PwdLogin>> pwdLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/autologin")
    Observable<Result<PwdLogin>> autoLogin(@FieldMap Map<String, String> map);

    @GET("user/forgetpwd")
    Observable<Result> forgetPwd();

    @FormUrlEncoded
    @POST("user/updatepwd")
    Observable<Result> updatePwd(@Field("oldPassword") String oldPassword,
                                 @Field("newPassword") String newPassword);

    @GET("user/logout")
    Observable<Result> logout();

    @GET("user/get")
    Observable<Result<UserInfoData>> getUserInfo();

    @FormUrlEncoded
    @POST("app/feedback/add")
    Observable<Result> feedback(@Field("content") String content);

    @GET("app/feedback/template")
    Observable<Result<List<Template>>> getFeedbackTemplate();

    /**
     * Retrofit sends each array element as a separate modules field, so {"a","b"} becomes
     * modules=a&modules=b; removeFavorite and sort encode their arrays the same way.
     */
    @FormUrlEncoded
    @POST("custom/favorite/add")
    Observable<Result> addFavorite(@Field("modules") String[] modules);

    @FormUrlEncoded
    @POST("custom/favorite/remove")
    Observable<Result> removeFavorite(@Field("modules") String[] modules);

    /**
     * The fields are sent in array order, so the caller's array order is the order the server
     * receives.
     */
    @FormUrlEncoded
    @POST("custom/favorite/sort")
    Observable<Result> sort(@Field("modules") String[] modules);

    /**
     * 获取邮箱配置
     */
    @GET("sysconfig/getEmailConfig")
    Observable<Result<MailConfig>> getEmailConfig();

    /**
     * 获取查询设置
     */
    @GET("app/getFindSetting")
    Observable<Result<FindSetting>> getFindSetting();

    /**
     * 请求指定URL
     */
    @GET
    Observable<Result> getFromUrl(@Url String url);

    /**
     * 获取登录跳转的H5url
     */
    @GET("app/getLoginHref")
    Observable<Result<List<LoginHref>>> getLoginHref(@Query("appKey") String appKey);

}

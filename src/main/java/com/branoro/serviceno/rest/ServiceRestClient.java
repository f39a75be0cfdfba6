package com.branoro.serviceno.rest;

import com.branoro.map.sdk.rest.result.Result;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 公众号相关的网络接口
 */

public interface ServiceRestClient {
    /**
     * 获取未关注的公众号
     *
     * @param pageNum 页码
     */
    @GET("api/mx/get_un_sub_sno_list")
    Observable<Result<ServicePage>> getServiceAll(@Query("pageNum") int pageNum);

    /**
     * 获取已关注公众号
     */
    @GET("api/mx/get_user_subed_list")
    Observable<Result<List<ServiceInfo>>> getSubService();

    /**
     * 通过id获取公众号
     *
     * @param id id
     */
    @GET("api/mx/get_sno_detail_by_sid")
    Observable<Result<ServiceInfo>> getServiceById(@Query("sid") String id);


    /**
     * 根据名称查询公众号
     *
     * @param name 名称
     */
    @GET("api/mx/search_sno_by_keywords")
    Observable<Result<List<ServiceInfo>>> getServiceForName(@Query("keywords") String name);

    /**
     * 根据id获取菜单模板
     *
     * @param id id
     */
    @GET("api/mx/get_menus_for_sno")
    Observable<Result<ServiceMenu>> getMenuById(@Query("sid") String id);

    /**
     * 添加对公众号的订阅（关注公众号）
     *
     * @param id sid
     * @return Observable
     */
    @GET("api/mx/sub_sno")
    Observable<Result> addSubcription(@Query("sid") String id);

    /**
     * 删除对公众号的订阅（取消关注公众号）
     *
     * @param id sid
     * @return Observable
     */
    @GET("api/mx/cancel_sub")
    Observable<Result> delSubcription(@Query("sid") String id);

    /**
     * 通过公众号id获取欢迎语
     *
     * @return 返回欢迎语的文本内容
     */
    @GET("api/mx/get_welcome_or_sys_reply?replyType=1")
    Observable<Result<String>> welcome(@Query("sid") String sid);

    /**
     * 拿到默认回复的内容
     */
    @GET("api/mx/get_welcome_or_sys_reply?replyType=2")
    Observable<Result<String>> autoReply(@Query("sid") String sid);

    /**
     * 拿到关键词回复
     */
    @FormUrlEncoded
    @POST("api/mx/get_keywords_reply")
    Observable<Result<ServicePushInfo>> matchKeyword(@Field("sid") String sid, @Field("keywords") String keyword);

    /**
     * 分页获取公众号的推送历史
     */
    @GET("api/mx/get_sno_pushed_history_by_page")
    Observable<Result<ServiceHistoryPage>> getHistory(@Query("sid") String sid, @Query("pageNum") int pageNum);

    /**
     * 公众号推送图文消息内容
     */
    @GET("api/mx/get_imgtext")
    Observable<Result<List<ServiceMessageInfo>>> fetchImgText(@Query("id") String msgId);

    /**
     * 确认收到公众号的推送消息
     */
    @GET("api/mx/confirm_has_received")
    Observable<Result> confirm_has_received(@Query("sid") String sid, @Query("uuid") String uuid, @Query("lastId") int lastId);
}

/*
 * Declares the Retrofit calls to the schedule server: reading items by time window, page or id,
 * adding, updating and deleting an item, and listing, adding or removing calendar shares. Most
 * calls return RxJava Flowable or Observable streams that send the request when subscribed, while
 * one variant returns a Retrofit Call for callers outside Rx. The item replies extend BaseResult,
 * so they carry its code and msg beside their data.
 */
package com.branoro.schedule.rest;

import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.branoro.schedule.rest.result.ShareUserListResult;
import com.branoro.schedule.rest.result.UserCalendarResult;

import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Schedule server at R.string.schedule_url. Times in queries are epoch milliseconds; type 1 asks
 * for the items the user sees (own and shared with them).
 */
public interface ScheduleRestClientNew {

    /**
     * Items between start and end, grouped per day.
     */
    @GET("calendar/getUserCalendarList")
    Flowable<CalendarInfoResult> getUserCalendarList(@Query("userid") String userId, @Query("start") long start,
                                                     @Query("end") long end, @Query("type") int type);

    /**
     * Same request as getUserCalendarList, but as a Call that the caller runs with execute or
     * enqueue and can cancel.
     */
    @GET("calendar/getUserCalendarList")
    Call<CalendarInfoResult> getUserCalendarList2(@Query("userid") String userId, @Query("start") long start,
                                                  @Query("end") long end, @Query("type") int type);

    /**
     * pageNo and pageSize pass through as query parameters; the paging rules belong to the server.
     */
    @GET("calendar/getUserAllCalendars")
    Flowable<ScheduleResult> getUserAllCalendars(@Query("userid") String userId, @Query("pageNo") int pageNo,
                                                 @Query("pageSize") int pageSize);

    /**
     * ucalendarid is the id carried in each listed item.
     */
    @GET("calendar/getUserCalendar")
    Observable<UserCalendarResult> getUserCalendar(@Query("ucalendarid") int ucalendarid);

    /**
     * Sent as a form field in a POST body, not as a query parameter.
     */
    @FormUrlEncoded
    @POST("calendar/deleteUserCalendar")
    Observable<DeleteResult> deleteUserCalendar(@retrofit2.http.Field("ucalendarid") int ucalendarid);

    /**
     * Every map entry becomes one form field, and the caller picks the keys.
     */
    @FormUrlEncoded
    @POST("calendar/addUserCalendar")
    Flowable<BaseResult> addUserCalendar(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("calendar/updateUserCalendar")
    Flowable<BaseResult> updateUserCalendar(@FieldMap Map<String, String> params);

    /**
     * People I share my calendar with.
     */
    @GET("share/getMyShareUserList")
    Flowable<ShareUserListResult> getMyShareUserList(@Query("userid") String userId);

    /**
     * People who share their calendar with me.
     */
    @GET("share/getShareMeUserList")
    Flowable<ShareUserListResult> getShareMeUserList(@Query("userid") String userId);

    /**
     * uids: comma-separated.
     */
    @FormUrlEncoded
    @POST("share/shareUser")
    Flowable<BaseResult> shareUser(@retrofit2.http.Field("userid") String userId, @retrofit2.http.Field("uids") String uids);

    /**
     * Takes the same comma-separated uids as shareUser.
     */
    @FormUrlEncoded
    @POST("share/cancelUserShare")
    Flowable<BaseResult> cancelUserShare(@retrofit2.http.Field("userid") String userId, @retrofit2.http.Field("uids") String uids);
}

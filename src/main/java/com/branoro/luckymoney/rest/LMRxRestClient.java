/*
 * Retrofit interface for the red-packet endpoints: each method binds a path under redEnvelope/ to
 * a call, and Retrofit generates the implementation. The form methods send the params map as
 * url-encoded fields, so the map is the whole body and every key and value must already be text.
 * Replies are parsed into the model response types, which all share the code and msg envelope. An
 * Observable method sends nothing until it is subscribed, and then emits the one parsed reply.
 */
package com.branoro.luckymoney.rest;

import com.branoro.luckymoney.bean.NonceResponse;
import com.branoro.luckymoney.model.BaseResponse;
import com.branoro.luckymoney.model.ReceivedListResponse;
import com.branoro.luckymoney.model.RedEnvelopeByJidResponse;
import com.branoro.luckymoney.model.RedEnvelopeResponse;
import com.branoro.luckymoney.model.RedEnvelopeStatisticalResponse;
import com.branoro.luckymoney.model.SendRedEnvelopeResponse;
import com.branoro.luckymoney.model.SplitResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Red-packet server at R.string.base_lm_url. Every call but getNonce posts the form that
 * SignedRestManager.signParams built; the signature travels in the headers (LMRxRestInterceptor).
 */
public interface LMRxRestClient {

    /**
     * Returns a Call rather than an Observable and takes no form, so the caller runs it directly
     * with execute or enqueue.
     */
    @GET("redEnvelope/getNonce")
    Call<NonceResponse> getNonce();

    @FormUrlEncoded
    @POST("redEnvelope/packRedEnvelope")
    Observable<RedEnvelopeResponse> packRedEnvelope(@FieldMap Map<String, String> params);

    /**
     * The reply has only the shared code and msg, so the outcome of a grab is read from the code
     * alone.
     */
    @FormUrlEncoded
    @POST("redEnvelope/robRedEnvelope")
    Observable<BaseResponse> robRedEnvelope(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/splitRedEnvelope")
    Observable<SplitResponse> splitRedEnvelope(@FieldMap Map<String, String> params);

    /**
     * Uses the same reply type as packRedEnvelope, so one ReceivedItem shape serves both calls.
     */
    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelope")
    Observable<RedEnvelopeResponse> getRedEnvelope(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/sendRedEnvelope")
    Observable<SendRedEnvelopeResponse> sendRedEnvelope(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/saveMessage")
    Observable<BaseResponse> saveMessage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeByJid")
    Observable<RedEnvelopeByJidResponse> getRedEnvelopeByJid(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeByReceivedId")
    Observable<ReceivedListResponse> getRedEnvelopeByReceivedId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeStatisticalByJid")
    Observable<RedEnvelopeStatisticalResponse> getRedEnvelopeStatisticalByJid(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeStatisticalByReceivedId")
    Observable<RedEnvelopeStatisticalResponse> getRedEnvelopeStatisticalByReceivedId(@FieldMap Map<String, String> params);
}

/*
 * Adds shared values to each outgoing OkHttp request: an accessToken header when the context's
 * token is non-empty, and appKey and uid query parameters on GET requests only.
 */
package com.branoro.rest.interceptor;

import android.text.TextUtils;

import com.branoro.IOrgContext;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>公共拦截，加上公共参数<br>
 *     如果是GET方法，添加公共查询参数。
 * </p>
 */
public class OrgInterceptor implements Interceptor {

    private IOrgContext mContext;

    public OrgInterceptor(IOrgContext context){
        this.mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // The context is queried on every request, so a token set or cleared later applies to the
        // next call without rebuilding the client.
        if(!TextUtils.isEmpty(mContext.getAccessToken())){
            builder.addHeader("accessToken",mContext.getAccessToken());
        }
        if(TextUtils.equals(original.method(),"GET")){
            HttpUrl url = original.url().newBuilder()
                    .addQueryParameter("appKey",mContext.getBaseAppKey())
                    .addQueryParameter("uid",mContext.getUid())
                    .build();
            builder.url(url);
        }
        return chain.proceed(builder.build());
    }
}

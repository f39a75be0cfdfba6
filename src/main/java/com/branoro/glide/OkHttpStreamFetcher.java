/*
 * Fetches a Glide URL over OkHttp with a blocking call and hands Glide the response stream;
 * cleanup closes both the stream and the response body.
 */
package com.branoro.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream inputStream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder()
                .url(glideUrl.toStringUrl());
        // Headers carried by the GlideUrl are copied onto the request.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        // Kept before the status check, so cleanup can close the body even when a failed response
        // throws.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // The wrapper lets reads be checked against the reported length; OkHttp reports -1 when
        // the length is unknown.
        long contentLength = responseBody.contentLength();
        inputStream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return inputStream;
    }

    @Override
    public void cleanup() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        // The body is closed separately, after the stream, so the connection is released even if
        // closing the stream failed.
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        // The URL's cache key identifies this load to Glide's caches.
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
    }
}

/*
 * Adapts an OkHttp client to the downloader's connection interface. Headers and the method collect
 * in a request builder, and execute builds the request once, runs it synchronously and keeps the
 * response. The header, code and stream getters then read that response. ending drops both request
 * and response, so the same object can be executed again from the builder. The nested factory
 * builds one shared client on first use and hands it to every connection.
 */
package com.branoro.filedownloader.http;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpConnection implements FileDownloadConnection {
    final OkHttpClient client;
    private final Request.Builder requestBuilder;

    private Response response;
    private Request request;

    OkHttpConnection(Request.Builder builder, OkHttpClient client) {
        this.requestBuilder = builder;
        this.client = client;
    }

    public OkHttpConnection(String url, OkHttpClient client) {
        this(new Request.Builder().url(url), client);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String method, long startPosition) {
        // Returning false tells the downloader that this connection does not apply the resume
        // offset itself.
        return false;
    }

    @Override
    public boolean setRequestMethod(String method) {
        // Passing no body means OkHttp rejects methods that require one, such as POST, with an
        // exception.
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null)
            throw new IllegalStateException("Please invoke #execute first!");

        return response.body().byteStream();
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        // Building here caches the request, so headers added after this call are not sent unless
        // ending resets it.
        if (request == null)
            request = requestBuilder.build();
        return request.headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public void execute() throws IOException {
        if (request == null)
            request = requestBuilder.build();
        response = client.newCall(request).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null)
            throw new IllegalStateException("Please invoke #execute first!");
        return response.code();
    }

    @Override
    public void ending() {
        // The builder is kept, so headers added earlier are used again by the next execute.
        request = null;
        response = null;
    }

    public static class ConnectionFactory implements FileDownloadHelper.ConnectionCreator {
        private OkHttpClient.Builder clientBuilder;
        private OkHttpClient client;

        public ConnectionFactory() {
        }

        public ConnectionFactory(OkHttpClient.Builder clientBuilder) {
            this.clientBuilder = clientBuilder;
        }

        public OkHttpClient.Builder getClientBuilder() {
            if (clientBuilder == null)
                clientBuilder = new OkHttpClient.Builder();
            return clientBuilder;
        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            if (client == null) {
                synchronized (ConnectionFactory.class) {
                    if (client == null) {
                        // Once the client is built, the builder is dropped; when no builder was
                        // given, a default client without the MD5 or debug interceptors is used.
                        // The lock is on the class, so all factories share it.
                        client = clientBuilder != null ? clientBuilder.build() : new OkHttpClient();
                        clientBuilder = null;
                    }
                }
            }
            return new OkHttpConnection(url, client);
        }
    }
}

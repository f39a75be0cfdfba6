/*
 * Glide DataFetcher that turns a UserHeadInfo into an avatar bitmap. loadData resolves the record
 * for the uid from a process-wide memory map, then the database, then the model itself. If that
 * record has no head URL, it asks a REST client for the user's extended info, and a callback
 * stores any returned photo URL on the record and in the database. It then downloads the URL
 * through a shared OkHttp client with a disk cache, or falls back to the bundled default head
 * drawable. cancel sets a volatile flag that loadData checks between steps.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.Priority;
import com.branoro.bean.ContactBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.UserHeadDao;

import com.branoro.im.sdk.MIMClient;
import com.branoro.model.UserHeadInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.wrap.R;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UserHeadDataFetcher implements DataFetcher<Bitmap> {

    /**
     * Because the map is static, records resolved by one fetcher, including URLs written by the
     * REST callback, are seen by later fetchers in the process; a ConcurrentHashMap is used
     * because fetchers may run on different threads.
     */
    private static final Map<String, UserHeadInfo> headInfoCache = new ConcurrentHashMap<>();

    private Context context;
    private Map<String, String> headers;
    private UserHeadInfo headInfo;
    /**
     * Marked volatile so that a cancel() from another thread is seen by loadData's checks without
     * locking.
     */
    private volatile boolean cancelled = false;
    private OkHttpClient client;
    private static OkHttpClient sharedClient;

    public UserHeadDataFetcher(Context context, @NonNull UserHeadInfo headInfo, Map<String, String> headers) {
        this.context = context;
        this.headers = headers;
        this.headInfo = headInfo;
        // Every instance gets the same client from createHttpClient.
        client = createHttpClient();
    }

    @Override
    public Bitmap loadData(Priority priority) {

        Bitmap bitmap = null;
        InputStream is = null;
        ResponseBody body = null;
        Response response = null;

        try {


            // An empty uid leaves nothing to look up, so the load yields null at once.
            if(cancelled || TextUtils.isEmpty(headInfo.getUid())) {
                return null;
            }

            UserHeadInfo userHeadInfo = null;
            //get from db
            final UserHeadDao userHeadDao = new UserHeadDao();
            userHeadInfo = headInfoCache.get(headInfo.getUid());
            if (cancelled) {
                return null;
            }
            // The database is queried only on a memory-map miss, and the passed model is the last
            // resort.
            if(userHeadInfo == null) {
                userHeadInfo = userHeadDao.query(headInfo.getUid());
            }


            if(userHeadInfo == null) {
                userHeadInfo = headInfo;
            }

            if(cancelled) {
                return null;
            }

            // The anonymous callback below captures the record through this final copy.
            final UserHeadInfo infoCopy = userHeadInfo;
            //getData from network
            if(TextUtils.isEmpty(userHeadInfo.getHeadUrl())) {
                // The REST result is handled in the callback and not awaited here. Whether the URL
                // check below sees a new URL depends on when the callback runs; if it does not,
                // the default head is used.
                ContactBean.getInstance(context).getRxRestClient().getPersonalExtInfo(MIMClient.getAppKey(), userHeadInfo.getUid())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleResult((BaseImResult)o);
                            }

                            public void handleResult(BaseImResult<EmpExtInfo> result) throws Exception {
                                // Only a successful result with data updates the record; other
                                // results leave the head URL empty, and errors are only logged.
                                if(result != null && result.isSuccess() && result.getData() != null) {
                                    infoCopy.setHeadUrl(result.getData().getHeadPhoto());
                                    userHeadDao.update(infoCopy);
                                    MLog.d("UserHeadUrlLoader#getUrl UserHeadInfo: " + infoCopy.toString() + " result: " + result.toString());
                                }
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable)o);
                            }

                            public void handleError(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }


            // The record is cached even without a URL, so later loads skip the database and reuse
            // this object, which the callback may fill in.
            headInfoCache.put(userHeadInfo.getUid(), userHeadInfo);

            if (cancelled) {
                return null;
            }

            if (TextUtils.isEmpty(userHeadInfo.getHeadUrl())) {
                // This branch makes no network request; it assumes the default head drawable is a
                // BitmapDrawable.
                bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.default_head)).getBitmap();
            } else {

                Request.Builder builder = new Request.Builder().url(userHeadInfo.getHeadUrl());

                if (headers != null) {

                    for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                        builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
                    }

                }

                Request request = builder.build();
                // execute blocks the calling thread, and the shared client's disk cache may answer
                // instead of the network.
                response = client.newCall(request).execute();

                if (response != null) {

                    if (!response.isSuccessful()) {
                        // The catch below swallows this, so a failed status ends with a null
                        // bitmap.
                        throw new IOException("Request failed with code: " + response.code());
                    }

                    body = response.body();
                    // decodeStream returns null if the body is not a decodable image.
                    long contentLength = body.contentLength();
                    is = ContentLengthInputStream.obtain(body.byteStream(), contentLength);

                    bitmap = BitmapFactory.decodeStream(is);
                }
            }

            MLog.d("userHeadInfo.getHeadUrl() : " + userHeadInfo.getHeadUrl() +" bitmap == null : " + (bitmap == null));

        } catch (Exception e) {
            // Every failure stops here; the caller gets whatever bitmap was set so far, which is
            // null if the failure came before decoding.
            e.printStackTrace();
        } finally {

            // Closes stream, body and response in that order, each only if it was opened; a
            // failure while closing is printed and does not change the returned bitmap.
            try {

                if (is != null) is.close();
                if (body != null) body.close();
                if (response != null) response.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return bitmap;

    }

    private InputStream bufferStream(InputStream is) throws IOException {

        // Reads the whole stream into memory in 1024-byte chunks and returns the bytes as a new
        // in-memory stream that can be read again; the stream passed in is not closed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];

        while ((nRead = is.read(data)) > -1) {
            baos.write(data, 0, nRead);
        }
        baos.flush();
        return new ByteArrayInputStream(baos.toByteArray());
    }

    @Override
    public void cleanup() {
    }

    @Override
    public String getId() {
        // The key comes from the model's cache key, not the resolved URL, so Glide's caches match
        // on that key.
        return headInfo.getCacheKey();
    }

    @Override
    public void cancel() {
        // Only sets the flag; a request already inside execute or decodeStream runs to completion.
        cancelled = true;
    }

    /**
     * All fetchers share one client, built on first use, with an HTTP disk cache in external
     * storage when present, else internal; the size is 1024*1024*1024 = 1,073,741,824 bytes.
     */
    private static synchronized OkHttpClient createHttpClient() {
        // Checking under the class lock means concurrent first calls build only one client.
        if (sharedClient != null) {
            return sharedClient;
        }
        File cacheDir;
        if (FileUtil.isExistSDCard()) {
            cacheDir = new File(CommonApplication.getAppContext().getExternalCacheDir(), "ImageCacheDisk");
        } else {
            cacheDir = new File(CommonApplication.getAppContext().getCacheDir(), "ImageCacheDisk");
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.cache(new Cache(cacheDir, 1024 * 1024 * 1024));  // 1024MB 缓存

        sharedClient = clientBuilder.build();
        return sharedClient;
    }

}

/*
 * Runs a one-shot diagnostic on screen and appends each step's outcome to a single TextView. It
 * probes two organization server endpoints, then reports the department and user row counts from
 * the local database and the contact access configuration. The work is one RxJava chain that moves
 * network and database calls onto the io scheduler and every TextView append onto the main thread,
 * in strict sequence. A probe that gets a non-success response stops the chain silently after its
 * "try to connect" line, while any thrown exception ends it by printing the throwable. The chain's
 * Disposable is kept so onDestroy can cancel it.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.branoro.IOrgContext;
import com.branoro.bean.OrganizationBean;
import com.branoro.common.sdk.log.utils.ObjectUtil;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.filedownloader.DownloadManager2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OrgDebugActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and disposed in onDestroy, so a chain still waiting on the network
     * stops delivering appends once the activity is gone.
     */
    Disposable mDisposable;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.R.layout.activtity_debug);
        final TextView textView = (TextView) findViewById(com.branoro.R.id.content_container);

        // The application object must implement IOrgContext or this cast throws; for a base value
        // B the probes go to B + "/organization/orgs" and B + "/organization/emps".
        final String orgServerUrl = ((IOrgContext) getApplicationContext()).getOrgServerUrl();
        final String orgsUrl = orgServerUrl + "/organization/orgs";
        final String empsUrl = orgServerUrl + "/organization/emps";

        // Observable.just(0) emits a single dummy item that only triggers each step; each
        // observeOn below moves the following operators to the named scheduler, so blocking work
        // never runs on the main thread.
        mDisposable = Observable.just(0)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        textView.append(String.format("try to connect:\n%s\n", orgsUrl));
                    }
                })
                .observeOn(Schedulers.io())
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer n) throws Exception {
                        // When checkUrl returns false the item is dropped, so nothing after this
                        // point runs and the screen keeps only the attempt line; an IOException
                        // instead goes to the error consumer at the end.
                        return checkUrl(orgsUrl);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer n) throws Exception {
                        textView.append("connect success\n");
                        textView.append(String.format("try to connect:\n%s\n", empsUrl));
                    }
                })
                .observeOn(Schedulers.io())
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer s) throws Exception {
                        return checkUrl(empsUrl);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer n) throws Exception {
                        textView.append("connect success\n");
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Integer, Long>() {
                    @Override
                    public Long apply(Integer integer) throws Exception {
                        // The incoming value is ignored; this map and the next read the department
                        // count first, then the user count, each on an io thread.
                        return OrganizationDepartDao.getInstance().getDao().countOf();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        textView.append(String.format("db department record count:%d\n", aLong));
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return OrganizationUserDao.getInstance().getDao().countOf();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        textView.append(String.format("db user record count:%d\n", aLong));
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        // The last database step replaces the user count with the contact access
                        // configuration string, which the success consumer prints under a heading.
                        return OrganizationBean.getInstance().getConfigContactAccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                textView.append("contact_access:\n");
                                textView.append(s);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Any exception thrown in a filter, map or consumer above,
                                // including network IOExceptions from checkUrl, ends the chain
                                // here and is printed as text in place of the remaining steps.
                                textView.append(ObjectUtil.objectToString(throwable));
                            }
                        }
                );
    }


    /**
     * Performs a blocking GET, so it must only be called off the main thread, as the io scheduler
     * in the chain ensures. It returns true only for a 2xx response; network failures propagate as
     * IOException.
     */
    private boolean checkUrl(String url) throws IOException {
        URLParser parser = new URLParser(url);
        // The appKey query parameter is set from the application before the URL is rebuilt without
        // re-encoding.
        parser.updateParams("appKey",((IOrgContext)getApplication()).getBaseAppKey());
        final String requestUrl = parser.toStringWithOutEncode();
        // A new client is built for each probe, with the token interceptor added so both endpoints
        // receive the same header.
        Response response = DownloadManager2.createClientBuilder()
                .addInterceptor(new AccessTokenInterceptor())
                .build()
                .newCall(new Request.Builder().url(requestUrl).build())
                .execute();
        // The body is closed in finally so the connection is released whether or not the status
        // check returns normally.
        try {
            return response.isSuccessful();
        } finally {
            response.body().close();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops any further scheduled steps, including the pending TextView appends.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }


    /**
     * Non-static inner class so it can read the current access token from the activity's
     * application object on each request.
     */
    private class AccessTokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The accessToken header is added only when the token is non-empty; otherwise the
            // request goes out unchanged. The token is read per request, so each probe uses
            // whatever value is current at that moment.
            if (!TextUtils.isEmpty(((IOrgContext) getApplication()).getAccessToken())) {
                Request.Builder builder = request.newBuilder();
                builder.addHeader("accessToken", ((IOrgContext) getApplication()).getAccessToken());
                request = builder.build();
            }
            return chain.proceed(request);
        }
    }


}

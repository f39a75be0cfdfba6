/*
 * Maps request outcomes to user feedback: parseResult flags the two expired-token codes, and
 * showError picks a toast text by exception type. Toasts are posted to the main thread when
 * showError is called from another thread. Throwables that match no branch are logged instead of
 * shown.
 */
package com.branoro.map.sdk.rest.result;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.branoro.map.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;
import com.branoro.map.sdk.rest.error.MapRequestException;
import com.branoro.map.sdk.util.http.HttpMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class MapErrorHandler {
    private static final String TAG = MapErrorHandler.class.getSimpleName();

    /**
     * Returns null for every code other than 60004 and 30004, and callers treat null as "no
     * re-login needed"; MapObserver.onNext maps the same two codes to AccessTokenExpiredException.
     */
    static AccessTokenExpiredException parseResult(Result result) {
        if (result.getCode() == 60004 || result.getCode() == 30004) {
            return new AccessTokenExpiredException(result.getCode(), result.getMsg());
        }
        return null;
    }

    static void showError(Throwable e) {
        if (e instanceof MapRequestException) {
            // An empty message falls back to the HTTP properties, keyed by the error code as a
            // string: code 404 looks up key "404", and "Request error" is used if that key is
            // absent.
            if (TextUtils.isEmpty(e.getMessage())) {
                MapRequestException mre = (MapRequestException) e;
                String message = HttpMessage.getInstance(MapSDK.getContext()).getHttpProperties().getString(String.valueOf(mre.getErrorCode()), "Request error");
                showToast(message);
            } else {
                showToast(e.getMessage());
            }
        } else if (e instanceof SocketTimeoutException) {
            showToast(MapSDK.getContext().getString(R.string.mam_connect_timeout));
        } else if (e instanceof UnknownHostException) {
            showToast(MapSDK.getContext().getString(R.string.mam_connect_failed));
        } else if (e instanceof HttpException) {
            showToast(e.getMessage());
        } else {
            // Anything not matched above only reaches the log, so the user sees no toast for it.
            Log.e(TAG, "MapObserver error", e);
        }
    }

    private static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void showToast(String message) {
        if (isInMainThread()) {
            Toast.makeText(MapSDK.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // A Toast must be created on the main looper, so calls from other threads hop there by
            // emitting the message once on the RxJava Android main-thread scheduler.
            Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String msg) throws Exception {
                    Toast.makeText(MapSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

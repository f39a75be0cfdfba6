package com.branoro.serviceno.rest;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.error.MapRequestException;
import com.branoro.map.sdk.util.http.HttpMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns request failures into user-facing toasts or log entries, and makes sure each toast is
 * shown on the Android main thread.
 */
public class SNErrorHandler {
    private static final String TAG = SNErrorHandler.class.getSimpleName();

    /**
     * A MapRequestException shows its own message, or when that is empty a text looked up by error
     * code, e.g. code 401 reads key "401" from the HTTP message properties and falls back to
     * "Request error"; timeouts and unresolved hosts show nothing, HttpException shows its
     * message, and anything else is only logged.
     */
    static void showError(Throwable e) {
        if (e instanceof MapRequestException) {
            if (TextUtils.isEmpty(e.getMessage())) {
                String message = HttpMessage.getInstance(MapSDK.getContext())
                        .getHttpProperties()
                        .getString(String.valueOf(((MapRequestException) e).getErrorCode()), "Request error");
                showToast(message);
            } else {
                showToast(e.getMessage());
            }
        } else if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
            // network failures are ignored silently
        } else if (e instanceof HttpException) {
            showToast(e.getMessage());
        } else {
            Log.e(TAG, "MapObserver error", e);
        }
    }

    private static boolean isInMainThread() {
        // Looper.myLooper() is null on a thread without a looper, which compares unequal to the
        // main looper, so such threads count as background threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

    private static void showToast(String msg) {
        if (isInMainThread()) {
            Toast.makeText(MapSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // Toasts must be created on the main thread; off it, the message is re-emitted on
            // AndroidSchedulers.mainThread() and the toast is built there.
            Observable.just(msg)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String msg) throws Exception {
                            Toast.makeText(MapSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}

/*
 * Resolves a set of runtime permissions to one Boolean. request checks the granted state first,
 * and answers at once when all are held or when the context is not a FragmentActivity. Otherwise
 * it finds or adds a UI-less PermissionsFragment under TAG and lets it run the system request. The
 * fragment holds one pending PublishSubject, which its result callback completes with true only
 * when every result is granted.
 */
package com.branoro.common.sdk.util.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions: emits true once all are granted, false when any is refused.
 * From a FragmentActivity the system dialog is shown (through a headless fragment); from any other
 * context only the granted state is checked.
 */
public class RxPermissionsUtils {

    private static final String TAG = "RxPermissionsUtils";

    public static Observable<Boolean> request(Context context, String... permissions) {
        if (isGranted(context, permissions)) {
            return Observable.just(true);
        }
        if (!(context instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment before request returns, so requestPermissions can
            // run on it; a later call finds it by TAG instead of adding a second one.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment.request(permissions);
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> subject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the fragment, and so the pending subject, across
            // configuration changes.
            setRetainInstance(true);
        }

        Observable<Boolean> request(final String[] permissions) {
            final PublishSubject<Boolean> result = PublishSubject.create();
            subject = result;
            return result.doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                @Override
                public void accept(io.reactivex.disposables.Disposable disposable) {
                    // The dialog is shown only on subscription, and once per subscriber, so
                    // nothing is asked until the caller subscribes; a newer request replaces the
                    // held subject.
                    requestPermissions(permissions, REQUEST_CODE);
                }
            });
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) return;
            // An empty results array, as when the request is interrupted, counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> s = subject;
            // The field is cleared before emitting, so a request started from onNext keeps its own
            // new subject.
            subject = null;
            s.onNext(granted);
            s.onComplete();
        }
    }
}

// Stand-in for tbruyelle RxPermissions: the headless fragment that makes the system permission
// request and hands the answer back to the waiting subscribers.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private final List<ReplaySubject<Boolean>> pending = new ArrayList<>();

    public RxPermissionsFragment() {
    }

    Observable<Boolean> request(String[] permissions) {
        ReplaySubject<Boolean> subject = ReplaySubject.create();
        pending.add(subject);
        requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // In this stub every waiting request gets one combined answer, while the library keeps a
        // subject per permission name and answers each from its own result.
        List<ReplaySubject<Boolean>> subjects = new ArrayList<>(pending);
        pending.clear();
        for (ReplaySubject<Boolean> subject : subjects) {
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}

// Stand-in for com.meicloud.util.RxBus (meicloud common library, a Kotlin class, not served): an
// event bus on an RxJava subject; RxBus.Companion.getDefault() is the shared one.
package com.meicloud.util;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

    public static final Companion Companion = new Companion();

    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public void post(Object event) {
        subject.onNext(event);
    }

    public static final class Companion {
        private static final RxBus DEFAULT = new RxBus();

        public RxBus getDefault() {
            return DEFAULT;
        }
    }
}

package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * App settings for web pages (nothing in the tree calls into it yet).
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface ISetting extends IInterface {

    abstract class Stub extends Binder implements ISetting {

        private static final String DESCRIPTOR = "com.branoro.web.ISetting";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISetting asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISetting) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}

package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Course download service.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface ICourse extends IInterface {

    abstract class Stub extends Binder implements ICourse {

        private static final String DESCRIPTOR = "com.branoro.web.ICourse";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICourse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ICourse) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void destroy() throws RemoteException;

}

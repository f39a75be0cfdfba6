package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.web.cb.IPermissionCallback;

/**
 * Runtime permission requests on behalf of web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IPermissions extends IInterface {

    abstract class Stub extends Binder implements IPermissions {

        private static final String DESCRIPTOR = "com.branoro.web.IPermissions";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPermissions asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IPermissions) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void request(String[] permissions, IPermissionCallback callback) throws RemoteException;

}

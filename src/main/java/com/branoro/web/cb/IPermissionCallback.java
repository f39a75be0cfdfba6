package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of a permission request.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IPermissionCallback extends IInterface {

    abstract class Stub extends Binder implements IPermissionCallback {

        private static final String DESCRIPTOR = "com.branoro.web.cb.IPermissionCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IPermissionCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onResult(boolean granted) throws RemoteException;

}

package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of a one-off location request.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IMapOnceCallback extends IInterface {

    abstract class Stub extends Binder implements IMapOnceCallback {

        private static final String DESCRIPTOR = "com.branoro.web.cb.IMapOnceCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMapOnceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IMapOnceCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onResult(double lng, double lat, String address, String province, String city, String citycode, String district, String street) throws RemoteException;

    void onFail() throws RemoteException;

}

package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of a POI search (JSON text).
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IPoiCallback extends IInterface {

    abstract class Stub extends Binder implements IPoiCallback {

        private static final String DESCRIPTOR = "com.branoro.web.cb.IPoiCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPoiCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IPoiCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onResult(String result) throws RemoteException;

}

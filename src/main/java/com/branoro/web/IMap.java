package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

/**
 * Location and POI search for web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IMap extends IInterface {

    abstract class Stub extends Binder implements IMap {

        private static final String DESCRIPTOR = "com.branoro.web.IMap";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMap asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IMap) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void stopUpdatingLocation() throws RemoteException;

    void location(IMapOnceCallback callback) throws RemoteException;

    void startUpdatingLocation(long interval) throws RemoteException;

    void poiSearch(String key, int pageindex, int pagesize, double latitude, double longitude, String location, IPoiCallback callback) throws RemoteException;

}

package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;

/**
 * Events the web service rebroadcasts to its clients.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface ICallback extends IInterface {

    abstract class Stub extends Binder implements ICallback {

        private static final String DESCRIPTOR = "com.branoro.web.cb.ICallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ICallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException;

    void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException;

    void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException;

    void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException;

    void loginEvent(LoginEvent event) throws RemoteException;

    void refreshWebEvent(RefreshWebEvent event) throws RemoteException;

}

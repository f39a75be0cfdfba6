package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.web.cb.IShakeCallBack;
import java.util.Map;

/**
 * Plugin state shared with web pages: scan and module extras, shake.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IPlugin extends IInterface {

    abstract class Stub extends Binder implements IPlugin {

        private static final String DESCRIPTOR = "com.branoro.web.IPlugin";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPlugin asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IPlugin) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void initScan(String identifier) throws RemoteException;

    String getUrlExtras(String url) throws RemoteException;

    void shakeStop() throws RemoteException;

    void shakeStart(IShakeCallBack callBack) throws RemoteException;

    String getOpenIdentifier() throws RemoteException;

    String getScanExtras() throws RemoteException;

    void setScanExtras(String scanExtras) throws RemoteException;

    String getExtra() throws RemoteException;

    void setExtra(String extra) throws RemoteException;

    void setExtraNull() throws RemoteException;

    String getExtra1(String auth, Map mapsName) throws RemoteException;

    String getExtra2(String auth) throws RemoteException;

}

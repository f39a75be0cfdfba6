package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.cb.IAfterGetWidgets;

/**
 * Installed H5 modules: files, lookup, download and use counts.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IModule extends IInterface {

    abstract class Stub extends Binder implements IModule {

        private static final String DESCRIPTOR = "com.branoro.web.IModule";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IModule asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IModule) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void pwdLogin(String userName, String pwd) throws RemoteException;

    String getSDFile(String fileName) throws RemoteException;

    String getSDFile2(String moduleName, String fileName) throws RemoteException;

    String getModulePath(String moduleName) throws RemoteException;

    ModuleInfo queryForIdentifier(String identifier) throws RemoteException;

    void getWidgets(IAfterGetWidgets callback, boolean isPull) throws RemoteException;

    boolean isExits(ModuleInfo moduleInfo) throws RemoteException;

    void update(ModuleInfo moduleInfo) throws RemoteException;

    void increaseCount(ModuleInfo moduleInfo) throws RemoteException;

    void refreshModule(ModuleInfo moduleInfo) throws RemoteException;

}

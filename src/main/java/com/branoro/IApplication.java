package com.branoro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;

/**
 * The app's account, language, version and update services, lent to web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IApplication extends IInterface {

    abstract class Stub extends Binder implements IApplication {

        private static final String DESCRIPTOR = "com.branoro.IApplication";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IApplication asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IApplication) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    String getLastUid() throws RemoteException;

    String getAccessToken() throws RemoteException;

    String getLanguage() throws RemoteException;

    void logout() throws RemoteException;

    void doWebFinish() throws RemoteException;

    String getAppkey() throws RemoteException;

    String getOrgUserExtras(MapUserInfo mapUserInfo) throws RemoteException;

    boolean isMapLogin() throws RemoteException;

    MapUserInfo getMapCurrentUser() throws RemoteException;

    VersionInfo getVersionInfo() throws RemoteException;

    String getMapUid() throws RemoteException;

    String getUserPassword() throws RemoteException;

    String getAppName() throws RemoteException;

    String getAppVersion() throws RemoteException;

    int getAppBuild() throws RemoteException;

    String getDownloadUrl(String path) throws RemoteException;

    void postUpdateAppEvent() throws RemoteException;

    void restartMainProgressWebService() throws RemoteException;

}

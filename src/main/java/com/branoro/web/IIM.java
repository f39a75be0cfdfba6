package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.web.cb.ITeamCreateCallback;

/**
 * IM group services for web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IIM extends IInterface {

    abstract class Stub extends Binder implements IIM {

        private static final String DESCRIPTOR = "com.branoro.web.IIM";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIM asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IIM) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void createGroup(String[] uids, String name, String taskmngId, ITeamCreateCallback callback) throws RemoteException;

    TeamInfo getTeamInfo(String topic_id) throws RemoteException;

}

/*
 * Receives callbacks over Binder and reposts each event object unchanged to the default EventBus
 * in this process, so local subscribers see events that were sent from the other side of the
 * binder.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.web.cb.ICallback;

import org.greenrobot.eventbus.EventBus;

public class ICallbackImpl extends ICallback.Stub {
    @Override
    public void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException {
        // The post happens on the incoming binder thread, so subscribers using the default posting
        // mode run there. Every other method here follows the same pattern.
        EventBus.getDefault().post(event);
    }

    @Override
    public void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException {
        EventBus.getDefault().post(event);
    }

    @Override
    public void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException {
        EventBus.getDefault().post(event);

    }

    @Override
    public void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException {
        EventBus.getDefault().post(event);
    }

    @Override
    public void loginEvent(LoginEvent event) throws RemoteException {
        EventBus.getDefault().post(event);
    }

    @Override
    public void refreshWebEvent(RefreshWebEvent event) throws RemoteException {
        EventBus.getDefault().post(event);
    }
}

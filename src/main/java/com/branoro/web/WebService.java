/*
 * Exposes a binder pool to other processes and relays selected local EventBus events to them
 * through remote callbacks. A client binds, asks queryBinder for a feature binder by interface
 * class name, and registers an ICallback. The service is subscribed to EventBus from onCreate
 * until onDestroy. Each subscribed event goes through handleCallback, which marks the event as
 * broadcast and calls the matching method on every registered callback. The callback list is the
 * state shared between the binder methods and the event handlers.
 */
package com.branoro.web;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.AidlBroadcastEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.web.cb.ICallback;
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.IAttachmentImpl;
import com.branoro.web.impl.ICountlyImpl;
import com.branoro.web.impl.ICourseImpl;
import com.branoro.web.impl.IIMImpl;
import com.branoro.web.impl.IMapImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.IPermissionsImpl;
import com.branoro.web.impl.IPluginImpl;
import com.branoro.web.impl.IServiceNoImpl;
import com.branoro.web.impl.ISettingImpl;
import com.branoro.web.impl.IWalletImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 此组件用于将事件总线换为AIDL跨进程的事件总线，效果是：<br>
 * 跨进程间仅发送事件，而后以事件总线方式拦截以上事件
 */
public class WebService extends Service {

    /**
     * Holds the callbacks of bound clients; RemoteCallbackList drops entries whose hosting process
     * dies and does not add the same binder twice.
     */
    private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // A new pool object is returned on each bind, but all of them write to the one shared
        // mCallbacks.
        return new IBinderPool.Stub() {

            @Override
            public IBinder queryBinder(String binderCode) throws RemoteException {
                // Stays null when the code names no known interface, so an unknown or null code
                // returns null to the caller.
                Binder binder = null;
                // Codes are fully qualified interface class names; for example,
                // IMap.class.getName() yields an IMapImpl, and each query creates a fresh
                // instance.
                if (TextUtils.equals(binderCode, IModule.class.getName())) {
                    binder = new IModuleImpl();
                } else if (TextUtils.equals(binderCode, IApplication.class.getName())) {
                    binder = new IApplicationImpl();
                } else if (TextUtils.equals(binderCode, IAttachment.class.getName())) {
                    binder = new IAttachmentImpl();
                } else if (TextUtils.equals(binderCode, IMap.class.getName())) {
                    binder = new IMapImpl();
                } else if (TextUtils.equals(binderCode, IServiceNo.class.getName())) {
                    binder = new IServiceNoImpl();
                } else if (TextUtils.equals(binderCode, ICourse.class.getName())) {
                    binder = new ICourseImpl();
                } else if (TextUtils.equals(binderCode, ICountly.class.getName())) {
                    binder = new ICountlyImpl();
                } else if (TextUtils.equals(binderCode, IPlugin.class.getName())) {
                    binder = new IPluginImpl();
                } else if (TextUtils.equals(binderCode, IIM.class.getName())) {
                    binder = new IIMImpl();
                } else if (TextUtils.equals(binderCode, ISetting.class.getName())) {
                    binder = new ISettingImpl();
                } else if (TextUtils.equals(binderCode, IWallet.class.getName())) {
                    binder = new IWalletImpl();
                } else if (TextUtils.equals(binderCode, IPermissions.class.getName())) {
                    binder = new IPermissionsImpl();
                }
                return binder;
            }

            @Override
            public void registerCallback(ICallback callback) throws RemoteException {
                // Null callbacks are ignored, so nothing empty is ever added to the list.
                if (callback != null) {
                    mCallbacks.register(callback);
                }
            }

            @Override
            public void unregisterCallback(ICallback callback) throws RemoteException {
                // Null, or a callback that was never registered, leaves the list unchanged.
                if (callback != null) {
                    mCallbacks.unregister(callback);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts delivery of the six event types subscribed below; onDestroy must undo this so the
        // bus keeps no reference to a destroyed service.
        EventBus.getDefault().register(this);
    }

    /**
     * @param event 事件消息
     */
    private void handleCallback(AidlBroadcastEvent event){
        // The flag is set before sending, so an event already relayed or already marked as
        // broadcast is not sent across processes again.
        if(null != event && !event.isFromBroadcast()) {
            event.setFromBroadcast(true);
            // beginBroadcast snapshots the current callbacks and returns their count; it must be
            // paired with finishBroadcast, which is why that call sits outside the try.
            int callbackCount = mCallbacks.beginBroadcast();
            try {
                Class eventType = event.getClass();
                for (int n = 0; n < callbackCount; n++) {
                    try {
                        // The first branch whose class equals or extends the event's runtime class
                        // picks the callback method; an event matching none reaches no client.
                        if(eventType.isAssignableFrom(RefreshModuleChangeEvent.class))
                            mCallbacks.getBroadcastItem(n).moduleChangeEvent((RefreshModuleChangeEvent) event);
                        else if(eventType.isAssignableFrom(RefreshModuleProgressEvent.class))
                            mCallbacks.getBroadcastItem(n).moduleProgressEvent((RefreshModuleProgressEvent) event);
                        else if(eventType.isAssignableFrom(RefreshModuleFailEvent.class))
                            mCallbacks.getBroadcastItem(n).moduleFailEvent((RefreshModuleFailEvent) event);
                        else if(eventType.isAssignableFrom(UpdatingMapLocationEvent.class))
                            mCallbacks.getBroadcastItem(n).mapLocationEvent((UpdatingMapLocationEvent) event);
                        else if(eventType.isAssignableFrom(LoginEvent.class))
                            mCallbacks.getBroadcastItem(n).loginEvent((LoginEvent) event);
                        else if(eventType.isAssignableFrom(RefreshWebEvent.class))
                            mCallbacks.getBroadcastItem(n).refreshWebEvent((RefreshWebEvent) event);
                    } catch (RemoteException e) {
                        // A failure for one client is logged, and the loop goes on to the rest.
                        MLog.e(e);
                    }
                }
            } catch (Exception e){
                // Any other error, such as a failed cast, ends the loop for the remaining clients
                // but still lets finishBroadcast run.
                MLog.e(e);
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * All six handlers run on the main thread, so their broadcasts never overlap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event){
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event){
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event){
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event){
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event){
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event){
        handleCallback(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Leaves the bus before kill clears the callbacks, so no event is dispatched to a killed
        // list.
        EventBus.getDefault().unregister(this);
        mCallbacks.kill();
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }
}

package com.branoro.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.web.impl.ICallbackImpl;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds {@link WebService} and hands out its service interfaces (getInterface().getIX()). Each getIX() asks the
 * service's binder pool for that interface; before the service is connected it returns null.
 * The connection state is posted as a sticky {@link WebServiceConnectEvent}.
 */
public class WebAidlManger {

    private static final WebAidlManger instance = new WebAidlManger();

    private IBinderPool binderPool;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderPool = IBinderPool.Stub.asInterface(service);
            if (binderPool == null) {
                MLog.e("WebAidlManger: WebService returned no binder");
                return;
            }
            // A service in another process reaches this one's event bus only through the callback; a service in
            // this process posts to the same bus already.
            if (service.queryLocalInterface(IBinderPool.class.getName()) == null) {
                try {
                    binderPool.registerCallback(new ICallbackImpl());
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
            EventBus.getDefault().postSticky(new WebServiceConnectEvent(WebServiceConnectEvent.ConnectionState.Connected));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binderPool = null;
            EventBus.getDefault().postSticky(new WebServiceConnectEvent(WebServiceConnectEvent.ConnectionState.Disconnected));
        }
    };

    public static WebAidlManger getInterface() {
        return instance;
    }

    /** Binds the web service unless it is connected already (a bind that brought no binder is tried again). */
    public static void bindService(Context context) {
        if (instance.binderPool == null) {
            Intent intent = new Intent().setClassName(context, "com.branoro.web.WebService");
            instance.bound = context.bindService(intent, instance.connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbindService(Context context) {
        if (instance.bound) {
            instance.bound = false;
            instance.binderPool = null;
            context.unbindService(instance.connection);
            EventBus.getDefault().postSticky(new WebServiceConnectEvent(WebServiceConnectEvent.ConnectionState.Disconnected));
        }
    }

    /** The service binder for one interface; null while the web service is not connected. */
    private IBinder query(Class<?> type) {
        if (binderPool == null) {
            MLog.e("WebAidlManger: WebService is not connected");
            return null;
        }
        try {
            return binderPool.queryBinder(type.getName());
        } catch (RemoteException e) {
            MLog.e(e);
            return null;
        }
    }

    public IApplication getIApplication() {
        return IApplication.Stub.asInterface(query(IApplication.class));
    }

    public IModule getIModule() {
        return IModule.Stub.asInterface(query(IModule.class));
    }

    public IAttachment getIAttachment() {
        return IAttachment.Stub.asInterface(query(IAttachment.class));
    }

    public IMap getIMap() {
        return IMap.Stub.asInterface(query(IMap.class));
    }

    public ICountly getICountly() {
        return ICountly.Stub.asInterface(query(ICountly.class));
    }

    public IPlugin getIPlugin() {
        return IPlugin.Stub.asInterface(query(IPlugin.class));
    }

    public IIM getIIM() {
        return IIM.Stub.asInterface(query(IIM.class));
    }

    public IWallet getIWallet() {
        return IWallet.Stub.asInterface(query(IWallet.class));
    }

    public IPermissions getIPermissions() {
        return IPermissions.Stub.asInterface(query(IPermissions.class));
    }
}

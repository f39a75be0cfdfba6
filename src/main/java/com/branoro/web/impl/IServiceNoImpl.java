/*
 * Exposes the service-subscription lookup over a binder interface. fetchSubscribe forwards the id
 * to the ServiceBean singleton and passes only the returned ServiceInfo back to the remote
 * callback, dropping the Result.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.map.sdk.rest.result.Result;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.web.IServiceNo;
import com.branoro.web.cb.IGetServiceInfoCallBack;

public class IServiceNoImpl extends IServiceNo.Stub {
    @Override
    public void fetchSubscribe(int sId, final IGetServiceInfoCallBack callback) throws RemoteException {
        ServiceBean.getInstance().fetchSubscribe(sId, new ServiceBean.GetServiceInfoCallBack() {
            @Override
            public void callBack(ServiceInfo info, Result result) {
                // A null callback makes the call fire-and-forget, and a RemoteException during
                // delivery is only printed.
                if (callback != null)
                    try {
                        callback.callBack(info);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }
        }, false);
    }
}

/*
 * Exposes plugin launch state kept in the PluginBean singleton to Binder callers: the open
 * identifier, scan extras, extras, shake detection, and extras built from a JSON auth list.
 * initScan moves pending extras from PluginUtil into PluginBean and then clears them in
 * PluginUtil, so each handoff is used only once.
 */
package com.branoro.web.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.web.IPlugin;
import com.branoro.web.cb.IShakeCallBack;

import java.util.Map;

import org.json.JSONArray;

public class IPluginImpl extends IPlugin.Stub {


    @Override
    public void initScan(String identifier) throws RemoteException {
        CommonApplication application = CommonApplication.getApp();
        // The identifier is stored unconditionally, even when it is null.
        PluginBean.getInstance(application).setOpenIdentifier(identifier);
        // Extras are moved only when present. If none are pending, PluginBean keeps whatever
        // extras it already had.
        if (PluginUtil.getInstance(application).getExtras() != null) {
            PluginBean.getInstance(application).setExtras(PluginUtil.getInstance(application).getExtras());
            PluginUtil.getInstance(application).setExtras(null);
        }
        // Scan extras are copied and cleared only when non-empty. An empty string is left as it is
        // in PluginUtil.
        if (!TextUtils.isEmpty(PluginUtil.getInstance(application).getScanExtras())) {
            PluginBean.getInstance(application).setScanExtras(PluginUtil.getInstance(application).getScanExtras());
            PluginUtil.getInstance(application).setScanExtras(null);
        }
    }

    @Override
    public String getUrlExtras(String url) throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getUrlExtras(url).toString();
    }


    @Override
    public void shakeStop() throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).shakeStop();
    }

    @Override
    public void shakeStart(final IShakeCallBack callBack) throws RemoteException {
        // Each OnShake that PluginBean reports reaches the caller as OnFinish. A null callback is
        // ignored, and a RemoteException is printed.
        PluginBean.getInstance(CommonApplication.getApp()).shakeStart(new PluginBean.ShakeCallBack() {
            @Override
            public void OnShake() {

                if (callBack != null) {
                    try {
                        callBack.OnFinish();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public String getOpenIdentifier() throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getOpenIdentifier();
    }


    @Override
    public String getScanExtras() throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getScanExtras();
    }

    @Override
    public void setScanExtras(String scanExtras) throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).setScanExtras(scanExtras);
    }


    @Override
    public String getExtra() throws RemoteException {
        return "";
    }

    @Override
    public void setExtra(String extra) throws RemoteException {
        // The string goes through setExtrasStr, which is separate from the setExtras used by
        // initScan and setExtraNull.
        PluginBean.getInstance(CommonApplication.getApp()).setExtrasStr(extra);
    }

    @Override
    public void setExtraNull() throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).setExtras(null);
    }

    @Override
    public String getExtra1(String auth, Map mapsName) throws RemoteException {
        // auth must be JSON array text. If parsing fails, or anything else throws, the result is
        // null: for example, auth "abc" makes JSONArray throw, and null is returned.
        String extras_log = null;
        try {
            // mapsName is passed through untyped, and the result is the string form of what
            // getExtra returns.
            extras_log =PluginBean.getInstance(CommonApplication.getApp()).getExtra(CommonApplication.getApp(),new JSONArray( auth),mapsName).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extras_log;
    }
    @Override
    public String getExtra2(String auth) throws RemoteException {
        String extras_log = null;
        try {
            // This works like getExtra1 but uses the getExtra overload that takes no map.
            extras_log =PluginBean.getInstance(CommonApplication.getApp()).getExtra(CommonApplication.getApp(),new JSONArray( auth)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extras_log;
    }
}

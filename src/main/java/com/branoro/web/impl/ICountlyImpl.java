/*
 * Forwards H5 analytics actions received over Binder to the shared Countly instance, passing the
 * arguments through unchanged.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.mideacountlysdk.Countly;
import com.branoro.web.ICountly;

public class ICountlyImpl extends ICountly.Stub {
    @Override
    public void h5Action(String identification, String extras, String action, String category, String tag, String target) throws RemoteException {
        Countly.sharedInstance().h5Action(identification, extras, action, category, tag, target);
    }

    @Override
    public void h5ExtraAction(String extras) throws RemoteException {
        // The single-argument form passes only the extras string to Countly's h5Action overload.
        Countly.sharedInstance().h5Action(extras);
    }
}

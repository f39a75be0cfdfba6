/*
 * Keeps pending IMCallBack objects in one static map keyed by int id, guarded by class-level
 * synchronization; taking an entry removes it.
 */
package com.branoro.im.sdk.network;

import android.support.annotation.NonNull;
import android.util.SparseArray;

public class CallBackRegistry {
    private static SparseArray<IMCallBack> callBacks = new SparseArray<IMCallBack>();

    // Returns the callback registered for the id and removes it.
    public synchronized static IMCallBack takeCallBack(int id) {
        IMCallBack callBack = callBacks.get(id);
        callBacks.remove(id);
        return callBack;
    }


    /**
     * Putting an id that is already present replaces its earlier callback.
     */
    public synchronized static void putCallBack(int id, @NonNull IMCallBack callBack) {
        callBacks.put(id, callBack);
    }

}

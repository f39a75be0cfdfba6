/*
 * Gates role checks behind a locally stored supplier access flag.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;

import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;

public class MideaTongBean {

    /**
     * 供应商
     */
    public static final String ROLE_SUPPLIER = "supplier";

    /**
     * 是否具有指定角色权限
     */
    public static boolean hasRole(@NonNull String role) {
        // Returns false without asking MapSDK whenever the role_supplier flag is off.
        boolean access = UserAppAccessBean.getInstance()
                .getLocalAccessBool(R.bool.role_supplier);

        return access ? MapSDK.hasRole(role) : false;
    }
}

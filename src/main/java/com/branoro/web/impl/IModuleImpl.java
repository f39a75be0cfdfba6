/*
 * Serves module and plugin bookkeeping over Binder by delegating to ModuleBean, URL, ModuleDao and
 * ModuleHistoryDao. It covers password login, building local file paths, database lookups,
 * fetching the widget list, existence checks, usage counts and task-count refresh events.
 * SQLExceptions are printed: a lookup then returns null, and a count update does nothing.
 */
package com.branoro.web.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.IModule;
import com.branoro.web.cb.IAfterGetWidgets;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

public class IModuleImpl extends IModule.Stub {

    @Override
    public void pwdLogin(String userName, String pwd) throws RemoteException {
        ModuleBean.getInstance(CommonApplication.getApp()).pwdLogin(userName, pwd);

    }

    @Override
    public String getSDFile(String fileName) throws RemoteException {
        return URL.getSDFile(fileName);
    }

    @Override
    public String getSDFile2(String moduleName, String fileName) throws RemoteException {
        return TextUtils.isEmpty(fileName) ? getSDFile(moduleName) : "file://" + URL.getModulePath(moduleName) + fileName;
    }

    @Override
    public String getModulePath(String moduleName) throws RemoteException {
        return URL.getModulePath(moduleName);
    }

    @Override
    public ModuleInfo queryForIdentifier(String identifier) throws RemoteException {
        // The result stays null if the query throws an SQLException.
        ModuleInfo result = null;
        try {
            result = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拉取最新的插件
     */
    @Override
    public void getWidgets(final IAfterGetWidgets callback, boolean isPull) throws RemoteException {

        // When ModuleBean finishes, the caller's doAfter is invoked if a callback was given.
        // isPull is passed straight through.
        ModuleBean.getInstance(CommonApplication.getApp()).getWidgets(new AfterGetWidgets() {
            @Override
            public void doAfter() {
                if (callback != null) {
                    try {
                        callback.doAfter();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, isPull);
    }

    /**
     * 判断插件是否存在
     */
    @Override
    public boolean isExits(ModuleInfo moduleInfo) throws RemoteException {
        return ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo);
    }

    @Override
    public void update(ModuleInfo moduleInfo) throws RemoteException {
        ModuleBean.getInstance(CommonApplication.getApp()).update(moduleInfo);
    }


    @Override
    public void increaseCount(ModuleInfo moduleInfo) throws RemoteException {
        try {
            // If the update throws an SQLException, the count is left unchanged and the caller is
            // not told.
            ModuleHistoryDao.getInstance(CommonApplication.getApp()).increaseCount(moduleInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void refreshModule(ModuleInfo moduleInfo) throws RemoteException {
        // The event fires only for a non-null module that has a task-count URL, and it carries
        // just the module identifier.
        if (moduleInfo!=null&&!TextUtils.isEmpty(moduleInfo.getTaskCountUrl())){
            EventBus.getDefault().post(new RefreshModuleTaskCountEvent(moduleInfo.getIdentifier()));
        }
    }
}

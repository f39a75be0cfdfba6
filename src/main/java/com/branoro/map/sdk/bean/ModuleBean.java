/*
 * Process-wide entry point for module operations. A single ModuleBean, created on the first
 * getInstance, implements ModuleCore by forwarding every call unchanged to a ModuleCoreImpl built
 * with the application context. Callers hold this facade, while the real work and any state stay
 * in the implementation. getInstance already runs init once, so callers need not.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.support.annotation.Nullable;

import com.branoro.map.sdk.core.ModuleCoreImpl;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Result;

import io.reactivex.Observable;

/**
 * 模块接口
 */
public class ModuleBean implements ModuleCore {

    /**
     * volatile, so the unlocked read in getInstance sees either null or a fully assigned
     * reference.
     */
    private static volatile ModuleBean INSTANCE;

    private ModuleBean() {
    }

    /**
     * Set only in getInstance before the instance is published, so every delegating method finds
     * it non-null.
     */
    private ModuleCore IMPL;

    /**
     * 实例
     */
    public static ModuleBean getInstance(Context context) {
        // The first null check skips the lock once the instance exists; the second, under the
        // lock, stops two racing threads from each creating one. The context is used only on that
        // first creation.
        if (INSTANCE == null) {
            synchronized (ModuleBean.class) {
                if (INSTANCE == null) {
                    // IMPL is assigned on a local first and INSTANCE is published after, so a
                    // thread that reads a non-null INSTANCE also sees IMPL; init then runs while
                    // the lock is still held.
                    ModuleBean instance = new ModuleBean();
                    instance.IMPL = new ModuleCoreImpl(context.getApplicationContext());
                    INSTANCE = instance;
                    INSTANCE.init();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Calling this again after getInstance forwards a second IMPL.init.
     */
    @Override
    public void init() {
        IMPL.init();
    }

    @Override
    public void release() {
        IMPL.release();
    }

    @Override
    public void pwdLogin(String userName, String pwd) {
        IMPL.pwdLogin(userName, pwd);
    }

    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        return IMPL.getAutoLoginObservable();
    }

    @Override
    public void getUserInfo() {
        IMPL.getUserInfo();
    }

    @Override
    public void logout(LogoutListener logoutListener) {
        IMPL.logout(logoutListener);
    }

    @Override
    public boolean hasLongTimeTask() {
        return IMPL.hasLongTimeTask();
    }

    @Override
    public void getWidgets() {
        IMPL.getWidgets();
    }

    @Override
    public void getWidgets(AfterGetWidgets afterGetWidgets, boolean isAutoDownload) {
        IMPL.getWidgets(afterGetWidgets, isAutoDownload);
    }

    @Override
    public void getWidgetsWithoutToken() {
        IMPL.getWidgetsWithoutToken();
    }

    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean isAutoDownload) {
        IMPL.getWidgetsWithoutToken(afterGetWidgets,isAutoDownload);
    }

    @Override
    public boolean isDownloadedPackExits(ModuleInfo widgetInfo) {
        return IMPL.isDownloadedPackExits(widgetInfo);
    }

    @Override
    public void update(ModuleInfo widgetInfo) {
        IMPL.update(widgetInfo);
    }

    @Override
    public void addFavorite(ModuleInfo widgetInfo) {
        IMPL.addFavorite(widgetInfo);
    }

    @Override
    public void removeFavorite(ModuleInfo widgetInfo) {
        IMPL.removeFavorite(widgetInfo);
    }

    @Override
    public void install(ModuleInfo widgetInfo) {
        IMPL.install(widgetInfo);
    }

    @Override
    public void fixState() {
        IMPL.fixState();
    }

    @Override
    public boolean isExits(ModuleInfo widgetInfo) {
        return IMPL.isExits(widgetInfo);
    }

    @Override
    public void updateSort(String[] appIds) {
        IMPL.updateSort(appIds);
    }

    @Nullable
    @Override
    public ModuleInfo getModuleByIdentifier(String identifier) {
        return IMPL.getModuleByIdentifier(identifier);
    }

    @Override
    public void unzipApp() {
        IMPL.unzipApp();
    }


}

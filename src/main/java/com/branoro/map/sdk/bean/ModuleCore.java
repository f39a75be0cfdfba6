/*
 * Contract for the module layer: login and logout, user info, fetching widget lists with or
 * without a token, installing, updating, sorting and favoriting modules, and unpacking apps;
 * ModuleBean implements it by handing each call to ModuleCoreImpl.
 */
package com.branoro.map.sdk.bean;

import android.support.annotation.Nullable;

import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Result;

import io.reactivex.Observable;

public interface ModuleCore {

    void init();

    void release();

    void pwdLogin(String userName, String pwd);

    Observable<Result<PwdLogin>> getAutoLoginObservable();

    void getUserInfo();

    void logout(LogoutListener logoutListener);

    boolean hasLongTimeTask();

    void getWidgets();

    void getWidgets(AfterGetWidgets afterGetWidgets, boolean isAutoDownload);

    void getWidgetsWithoutToken();

    void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean isAutoDownload);

    boolean isDownloadedPackExits(ModuleInfo widgetInfo);

    void update(ModuleInfo widgetInfo);

    void addFavorite(ModuleInfo widgetInfo);

    void removeFavorite(ModuleInfo widgetInfo);

    void install(ModuleInfo widgetInfo);

    void fixState();

    boolean isExits(ModuleInfo widgetInfo);

    void updateSort(String[] appIds);

    /**
     * May return null, so callers must check the result before use.
     */
    @Nullable
    ModuleInfo getModuleByIdentifier(String identifier);

    void unzipApp();
}

/*
 * Resolves branding resources that a build may override. Each getter looks up an override resource
 * by name in the app package. When getIdentifier returns 0 because that resource is absent, the
 * getter falls back to a default resource name or to an id the caller passes. The single instance
 * is made when the class loads and takes its context, resources and package name from the
 * application, so the application object must exist before this class is first used.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.commonui.CommonApplication;

public class DiffBean {

    /**
     * Eager, so the constructor runs on first access to the class.
     */
    private static DiffBean instance = new DiffBean();

    private Context context;
    private Resources resources;
    private String packageName;

    private DiffBean(){
        context = CommonApplication.getApp().getBaseContext();
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static DiffBean getInstance() {
        return instance;
    }

    public int getAboutLogo() {
        int aboutResId = resources.getIdentifier("about_logo", "drawable", packageName);
        // A 0 id means there is no "about_logo" drawable, so the launcher icon is used; the result
        // is 0 again if that is also missing.
        aboutResId = aboutResId == 0 ? resources.getIdentifier("ic_launcher", "drawable", packageName) : aboutResId;
        return aboutResId;
    }

    /**
     * 登录Logo
     */
    public int getLoginLogo(){
        int loginResId = resources.getIdentifier("login_logo", "drawable", packageName);
        loginResId = loginResId == 0 ? resources.getIdentifier("mc_ic_login_logo", "drawable", packageName) : loginResId;
        return loginResId;
    }

    public int getLoginUsernameHint(){
        int hintResId = resources.getIdentifier("login_username_hint", "string", packageName);
        hintResId = hintResId == 0 ? resources.getIdentifier("login_input_account", "string", packageName) : hintResId;
        return hintResId;
    }

    public int getLoginPasswordHint(){
        int hintResId = resources.getIdentifier("login_password_hint", "string", packageName);
        hintResId = hintResId == 0 ? resources.getIdentifier("login_input_password", "string", packageName) : hintResId;
        return hintResId;
    }

    /**
     * 引导页Logo
     */
    public int getSplashLogo(){
        int loginResId = resources.getIdentifier("splash_logo", "drawable", packageName);
        loginResId = loginResId == 0 ? resources.getIdentifier("mc_ic_splash_logo", "drawable", packageName) : loginResId;
        return loginResId;
    }

    /**
     * 引导页应用名称
     */
    public int getSplashName(){
        int nameResId = resources.getIdentifier("splash_name", "string", packageName);
        nameResId = nameResId == 0 ? resources.getIdentifier("connect", "string", packageName) : nameResId;
        return nameResId;
    }

    /**
     * 分享的App icon
     */
    public int getShareAppIcon() {
        int shareIcon = resources.getIdentifier("share_app_icon", "drawable", packageName);
        shareIcon = shareIcon == 0 ? resources.getIdentifier("mc_ic_share_meixin", "drawable", packageName) : shareIcon;
        return shareIcon;
    }

    /**
     * Same override lookup, but the fallback is the id passed in instead of a named default.
     */
    public int getShareAppIcon(int defResId){
        int shareIcon = resources.getIdentifier("share_app_icon", "drawable", packageName);
        shareIcon = shareIcon == 0 ? defResId : shareIcon;
        return shareIcon;
    }

    public int getShareAppText(){
        int txtResId = resources.getIdentifier("share_app_text", "string", packageName);
        txtResId = txtResId == 0 ? resources.getIdentifier("mc_share_to_mc", "string", packageName) : txtResId;
        return txtResId;
    }

}

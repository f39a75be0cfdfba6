/*
 * Answers feature-permission questions from a JSON privileges string held by MapSDK. Each query
 * parses that string afresh, so answers follow the latest stored value. A field equal to "1"
 * grants the feature, any other non-empty value denies it, and a missing or empty field, or no
 * parsed object at all, falls back to a default chosen per method. A few queries return numbers or
 * a list instead of a flag, and two helpers read boolean resources packaged with the app instead
 * of the server value.
 */
package com.branoro.bean;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.model.PrivilegesInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserAppAccessBean extends BaseBean {

    private UserAppAccessBean() {

    }

    /**
     * Created lazily by getInstance. It keeps no state of its own, since every query re-reads
     * MapSDK.
     */
    static UserAppAccessBean instance;

    public static UserAppAccessBean getInstance() {
        if (instance == null) {
            instance = new UserAppAccessBean();
        }
        return instance;
    }

    /**
     * Defaults to true, so a missing or empty TEAM_ZONE_ACCESS grants the feature. For example,
     * "0" gives false and "" gives true.
     */
    public boolean hasTeamZoneAccess() {

        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasTeamZoneAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getTEAM_ZONE_ACCESS())) {
            hasTeamZoneAccess = TextUtils.equals(appAccess.getTEAM_ZONE_ACCESS(), "1");
        }
        return hasTeamZoneAccess;

    }

    /**
     * Reads WALLET_ACCESS, with a default of true.
     */
    public boolean hasWalletAccess() {
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasTeamZoneAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getWALLET_ACCESS())) {
            hasTeamZoneAccess = TextUtils.equals(appAccess.getWALLET_ACCESS(), "1");
        }
        return hasTeamZoneAccess;
    }


    /**
     * Unlike most checks, this defaults to false, so the employee zone is granted only when the
     * field is exactly "1".
     */
    public boolean hasEmployeeZoneAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasTeamZoneAccess = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getEMPLOYEE_ZONE_ACCESS())) {
            hasTeamZoneAccess = TextUtils.equals(appAccess.getEMPLOYEE_ZONE_ACCESS(), "1");
        }
        return hasTeamZoneAccess;
    }
    public boolean hasImageAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasImageAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getIMAGE_ACCESS())) {
            hasImageAccess = TextUtils.equals(appAccess.getIMAGE_ACCESS(), "1");
        }
        return hasImageAccess;
    }

    public boolean hasImageSaveAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasImageAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getIMAGE_SAVE_ACCESS())) {
            hasImageAccess = TextUtils.equals(appAccess.getIMAGE_SAVE_ACCESS(), "1");
        }
        return hasImageAccess;
    }

    public boolean hasFileAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasFileAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getFILE_ACCESS())) {
            hasFileAccess = TextUtils.equals(appAccess.getFILE_ACCESS(), "1");
        }
        return hasFileAccess;
    }

    /**
     * Returns 0 when the field is missing or empty. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException to the caller.
     */
    public int getFileLimit(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        int fileLimit=0;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getFILE_LIMIT())) {
            fileLimit =Integer.parseInt(appAccess.getFILE_LIMIT());
        }
        return fileLimit;
    }

    public boolean hasGroupWithDepartAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean access=true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getGROUP_WITH_DEPART_ACCESS())) {
            access = TextUtils.equals(appAccess.getGROUP_WITH_DEPART_ACCESS(), "1");
        }
        return access;
    }

    /**
     * SystemBean.showCall uses this to hide the actions listed in its actionIds array. With no
     * stored value, those actions stay visible.
     */
    public boolean hasMeixinPhoneAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean access=true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getMEIXIN_PHONE_ACCESS())) {
            access = TextUtils.equals(appAccess.getMEIXIN_PHONE_ACCESS(), "1");
        }
        return access;
    }

    public boolean hasEmailAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean access=true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getEMAIL_ACCESS())) {
            access = TextUtils.equals(appAccess.getEMAIL_ACCESS(), "1");
        }
        return access;
    }

    /**
     * Falls back to 1000 when the field is missing, empty or "0", so "0" never means no groups.
     * "500" gives 500, and a non-numeric value throws NumberFormatException.
     */
    public int getGroupLimit(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        int mLimit=1000;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getGROUP_LIMIT())&&!TextUtils.equals(appAccess.getGROUP_LIMIT(),"0")) {
            mLimit =Integer.parseInt(appAccess.getGROUP_LIMIT());
        }
        return mLimit;
    }
    /**
     * Reads RED_PACKAGE_ACCESS, with a default of true.
     */
    public boolean hasRedPackageAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasTeamZoneAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getRED_PACKAGE_ACCESS())) {
            hasTeamZoneAccess = TextUtils.equals(appAccess.getRED_PACKAGE_ACCESS(), "1");
        }
        return hasTeamZoneAccess;
    }
    /**
     * The three watermark checks default to false, so a watermark is applied only when its own
     * field is "1".
     */
    public boolean hasImageWaterMark(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean waterMark = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getIMAGE_WATER_MARK())) {
            waterMark = TextUtils.equals(appAccess.getIMAGE_WATER_MARK(), "1");
        }
        return waterMark;
    }
    public boolean hasBGWaterMark(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean bgWaterMark = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getIM_BG_WATER_MARK())) {
            bgWaterMark = TextUtils.equals(appAccess.getIM_BG_WATER_MARK(), "1");
        }
        return bgWaterMark;
    }
    public boolean hasOrgWaterMark(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean orgWaterMark = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getORG_BG_WATERMARK())) {
            orgWaterMark = TextUtils.equals(appAccess.getORG_BG_WATERMARK(), "1");
        }
        return orgWaterMark;
    }

    public boolean hasGroupAccess(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasGroupAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getGROUP_ACCESS())) {
            hasGroupAccess = TextUtils.equals(appAccess.getGROUP_ACCESS(), "1");
        }
        return hasGroupAccess;
    }

    /**
     * Always true, without reading the privileges.
     */
    public boolean hasSmallViewAccess(){
        return true;
    }

    /**
     * C_NEWS, C_PAPER and MY_PC all default to true.
     */
    public boolean hasCNews() {

        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getC_NEWS())) {
            hasAccess = TextUtils.equals(appAccess.getC_NEWS(), "1");
        }
        return hasAccess;
    }

    public boolean hasCPAPER() {
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getC_PAPER())) {
            hasAccess = TextUtils.equals(appAccess.getC_PAPER(), "1");
        }
        return hasAccess;
    }

    public boolean showMyPc() {
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasAccess = true;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getMY_PC())) {
            hasAccess = TextUtils.equals(appAccess.getMY_PC(), "1");
        }
        return hasAccess;
    }

    /**
     * GPS_C, GROUP_ASSIST and MX_PHONE_VIDEO default to false and are granted only by "1".
     */
    public boolean hasGpsC(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasGpsC = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getGPS_C())) {
            hasGpsC = TextUtils.equals(appAccess.getGPS_C(), "1");
        }
        return hasGpsC;
    }

    public boolean hasGROUP_ASSIST(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean hasGROUP_ASSIST = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getGROUP_ASSIST())) {
            hasGROUP_ASSIST = TextUtils.equals(appAccess.getGROUP_ASSIST(), "1");
        }
        return hasGROUP_ASSIST;
    }

    public boolean hasMX_PHONE_VIDEO(){
        PrivilegesInfo.AppAccessBean appAccess = loadAppAccess();
        boolean has = false;
        if (appAccess != null && !TextUtils.isEmpty(appAccess.getMX_PHONE_VIDEO())) {
            has = TextUtils.equals(appAccess.getMX_PHONE_VIDEO(), "1");
        }
        return has;
    }
    /**
     * Splits GROUP_CROSS_KEYLIST on commas: "a,b" gives [a, b], "a" gives [a], and a missing value
     * or missing privileges gives an empty list. String.split drops trailing empty items, so
     * "a,b," still gives [a, b], while an empty item in the middle, as in "a,,b", is kept.
     */
    public List<String> getGroupCrossKeyList(){
        List<String> list=new ArrayList<>();
        PrivilegesInfo.AppAccessBean appAccessBean= loadAppAccess();
        if (appAccessBean!=null){
            String items=appAccessBean.getGROUP_CROSS_KEYLIST();
            if (TextUtils.isEmpty(items)) {
                return list;
            }
            if (items.contains(",")) {
                //有逗号的，分割成自字符数组依次添加
                String[] itemArr = items.split(",");
                Collections.addAll(list, itemArr);
            }else{
                list.add(items);
            }
        }
        return list;
    }

    /**
     * Parses MapSDK.getAppAccess() on each call. Gson returns null for a null or empty string,
     * which sends callers to their defaults, while malformed JSON throws JsonSyntaxException.
     */
    private PrivilegesInfo.AppAccessBean loadAppAccess(){
        return  new Gson().fromJson(MapSDK.getAppAccess(),PrivilegesInfo.AppAccessBean.class);
    }

    /**
     * 检查本地权限获取权限值
     */
    public boolean getLocalAccessBool(int accessId){
        // Reads a boolean resource bundled with the app. An id that is not a boolean resource
        // makes getBoolean throw Resources.NotFoundException.
        Resources res = CommonApplication.getApp().getResources();
        return res.getBoolean(accessId);
    }
    /**
     * Same lookup as getLocalAccessBool. It also shows the view when the flag is true and removes
     * it from layout with GONE when false, then returns the flag so callers can branch on it.
     */
    public boolean setLocalAccessBool(int accessId,View view){
        Resources res = CommonApplication.getApp().getResources();
        boolean hasAccess = res.getBoolean(accessId);
        if (hasAccess){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
        return hasAccess;
    }
}

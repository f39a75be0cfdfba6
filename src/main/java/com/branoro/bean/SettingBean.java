/*
 * Stores per-user lock-pattern flags in the preferences of the last logged-in user and holds the
 * IM client's notification settings cache. Notification, mute and per-group or per-service mode
 * reads come from clientCache. Each write copies clientCache into tempCache, changes the copy and
 * passes it to SettingManager.syncCache, so clientCache only changes when reloadClientCache
 * fetches the manager's cache again. Group and service modes are maps from id to "m" (mute) or "a"
 * (aid), with no entry meaning normal. Service ids carry the "service_no_" prefix, which
 * getRecMode uses to pick the map.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;

import java.util.HashMap;
import java.util.List;

public class SettingBean {
    /**
     * These values map to the stored encoding: NORMAL is no map entry, MUTE is "m", AID is "a".
     */
    public static final int REC_MODE_NORMAL = 0;
    public static final int REC_MODE_MUTE = 1;
    public static final int REC_MODE_AID = 2;

    /**
     * Starts as an empty CacheInfo, so reads made before reloadClientCache do not hit null.
     */
    private CacheInfo clientCache = new CacheInfo();

    /**
     * One scratch copy reused by every setter; created on the first copyTempClientCache call.
     */
    private CacheInfo tempCache = null;

    private static SettingBean instance;

    public static SettingBean getInstance() {
        if (instance == null) {
            instance = new SettingBean();
        }
        return instance;
    }

    public void setLockPattern(String lockPattern) {
        // Each lock-pattern key is read from the preferences of the uid stored under
        // sys_last_login_uid, so these values follow whichever user logged in last.
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        PreferencesBean.getInstance().getUserPreferences(userId)
                .edit().putString("user_lock_pattern", lockPattern).apply();
    }

    public void setLockPatternSet(boolean isLockPatternSet) {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        PreferencesBean.getInstance().getUserPreferences(userId)
                .edit().putBoolean("user_lock_pattern_is_set", isLockPatternSet).apply();
    }

    public void setLockPatternEnable(boolean enable) {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        PreferencesBean.getInstance().getUserPreferences(userId)
                .edit().putBoolean("user_lock_pattern_enable", enable).apply();
    }

    /**
     * Returns "" when no pattern has been stored.
     */
    public String getLockPattern() {
        String pattern = "";
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        pattern = PreferencesBean.getInstance().getUserPreferences(userId)
                .getString("user_lock_pattern", pattern);
        return pattern;
    }

    public boolean isLockPatternSet() {
        boolean isLockPatternSet = false;
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        isLockPatternSet = PreferencesBean.getInstance().getUserPreferences(userId)
                .getBoolean("user_lock_pattern_is_set", isLockPatternSet);
        return isLockPatternSet;
    }

    public boolean isLockPatternEnable() {
        boolean enable = false;
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        enable = PreferencesBean.getInstance().getUserPreferences(userId)
                .getBoolean("user_lock_pattern_enable", enable);
        return enable;
    }

    public boolean isSkipLockPattern() {
        boolean isSkip = false;
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        isSkip = PreferencesBean.getInstance().getUserPreferences(userId)
                .getBoolean("user_lock_pattern_skip", isSkip);
        return isSkip;
    }

    public void setSkipLockPattern(boolean skip) {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        PreferencesBean.getInstance().getUserPreferences(userId)
                .edit().putBoolean("user_lock_pattern_skip", skip).apply();
    }

    /**
     * 消息通知是否开启
     *
     * @deprecated
     */
    @Deprecated
    public boolean isNotifyMessageEnable() {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        return PreferencesBean.getInstance().getUserPreferences(userId).getBoolean("user_reminder_accept_msg", true);
    }

    /**
     * 消息通知是否开启
     */
    public boolean isNotifyMessageEnableByCacheInfo() {
        // A null push_plain counts as disabled.
        return getClientCache().getPush_plain() != null ? getClientCache().getPush_plain() : false;
    }

    /**
     * 消息声音
     *
     * @deprecated
     */
    @Deprecated
    public boolean isMessageVoiceEnable() {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        return PreferencesBean.getInstance().getUserPreferences(userId).getBoolean("user_reminder_voice_tip", false);
    }

    /**
     * 消息声音
     */
    public boolean isMessageVoiceEnableByCacheInfo() {
        return getClientCache().isPush_voice();
    }


    /**
     * 消息震动
     *
     * @deprecated
     */
    @Deprecated
    public boolean isMessageVibrateEnable() {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        return PreferencesBean.getInstance().getUserPreferences(userId).getBoolean("user_reminder_vibrate_tip", false);
    }

    /**
     * 消息震动
     */
    public boolean isMessageVibrateEnableByCacheInfo() {
        return getClientCache().isPush_shake();
    }


    /**
     * Defaults to false when never set.
     */
    public boolean isVerifyPwdPattern5Times() {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        return PreferencesBean.getInstance().getUserPreferences(userId).getBoolean("user_verify_pwd_pattern", false);
    }

    public void setMessageNotify(boolean flag) {
        // Copying first makes the synced cache carry every other setting's current value, with
        // only push_plain changed.
        copyTempClientCache();
        tempCache.setPush_plain(flag);
        saveCache(tempCache);
    }

    public void setMessageVoice(boolean flag) {
        copyTempClientCache();
        tempCache.setPush_voice(flag);
        saveCache(tempCache);
    }

    public void setMessageVibrate(boolean flag) {
        copyTempClientCache();
        tempCache.setPush_shake(flag);
        saveCache(tempCache);
    }

    public void setVerifyPwdPattern(boolean isVerifyPwdPattern5Times) {
        String userId = ConfigBean.getInstance().get("sys_last_login_uid");
        PreferencesBean.getInstance().getUserPreferences(userId)
                .edit().putBoolean("user_verify_pwd_pattern", isVerifyPwdPattern5Times).apply();
    }

    /**
     * 设置勿扰时段时间
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    public void setMuteTime(int start, int end) {
        copyTempClientCache();
        tempCache.setMute_start(start);
        tempCache.setMute_end(end);
        saveCache(tempCache);
    }

    /**
     * 设置勿扰时段时间
     */
    public void setMuteTime() {
        // 23 * 60 = 1380 and 8 * 60 = 480, so the default start value is larger than the end
        // value.
        Integer start = 23 * 60;
        Integer end = 8 * 60;

        setMuteTime(start, end);
    }

    /**
     * 设置群通知模式
     *
     * @param recMode REC_MODE_NORMAL =  0,接受新消息通知
     *                REC_MODE_MUTE   =  1, 屏蔽新消息通知
     *                REC_MODE_AID    =  2,  接受新消息但不提示
     */
    public void setTeamRecMode(String tid, int recMode) {
        copyTempClientCache();
        // Creates the map on the copy when clientCache has none, so the put and remove below never
        // hit null.
        if (tempCache.getGroup_id() == null) {
            tempCache.setGroup_id(new HashMap<String, String>());
        }
        // NORMAL deletes the entry instead of storing a marker; a recMode other than the three
        // constants changes nothing, but the cache is still synced.
        switch (recMode) {
            case REC_MODE_NORMAL:
                tempCache.getGroup_id().remove(tid);
                break;
            case REC_MODE_MUTE:
                tempCache.getGroup_id().put(tid, "m");
                break;
            case REC_MODE_AID:
                tempCache.getGroup_id().put(tid, "a");
                break;
        }
        saveCache(tempCache);
    }

    /**
     * 设置公众号的通知模式
     *
     * @param recMode REC_MODE_NORMAL =  0,接受新消息通知
     *                REC_MODE_MUTE   =  1, 屏蔽新消息通知
     *                REC_MODE_AID    =  2,  接受新消息但不提示
     */
    public void setSNRecMode(String id, int recMode) {
        copyTempClientCache();
        if (tempCache.getService_id() == null) {
            tempCache.setService_id(new HashMap<String, String>());
        }
        switch (recMode) {
            case REC_MODE_NORMAL:
                tempCache.getService_id().remove(id);
                break;
            case REC_MODE_MUTE:
                tempCache.getService_id().put(id, "m");
                break;
            case REC_MODE_AID:
                tempCache.getService_id().put(id, "a");
                break;
        }
        saveCache(tempCache);
    }

    /**
     * 设置公众号的通知模式
     *
     * @param recMode REC_MODE_NORMAL =  0,接受新消息通知
     *                REC_MODE_MUTE   =  1, 屏蔽新消息通知
     *                REC_MODE_AID    =  2,  接受新消息但不提示
     */
    public void setSNRecMode(int sid, int recMode) {
        // Example: sid 12 becomes "service_no_12", the same key that inSNAid(Integer) and
        // getRecMode look up.
        setSNRecMode("service_no_" + sid, recMode);
    }

    /**
     * 设置消息通知状态
     */
    public void setMessagePlain(boolean plain) {
        copyTempClientCache();
        tempCache.setPush_plain(plain);
        saveCache(tempCache);
    }


    /**
     * 判断群是否设置为助听模式
     */
    public boolean inGroupAid(String id) {
        boolean isAid = false;
        if (clientCache.getGroup_id() != null) {
            // TextUtils.equals accepts null, so an id with no entry gives false.
            isAid = TextUtils.equals(clientCache.getGroup_id().get(id), "a");
        }
        return isAid;
    }

    /**
     * 用于判断公众号是否设置为助听模式
     */
    public boolean inSNAid(String id) {
        boolean isAid = false;
        if (clientCache.getService_id() != null) {
            isAid = TextUtils.equals(clientCache.getService_id().get(id), "a");
        }
        return isAid;
    }

    /**
     * 用于判断公众号是否设置为助听模式
     */
    public boolean inSNAid(Integer sid) {
        // Builds the same key format as setSNRecMode(int, int).
        return inSNAid("service_no_" + sid);
    }

    /**
     * 判断群/公众号是否需要接收消息
     *
     * @param id 唯一标识
     */
    public boolean needNotify(String id) {
        // True only outside the anti-harassment window and when the id has neither a mute nor an
        // aid entry.
        return !clientCache.isInAntiHarassmentTime() && !inMuteOrAid(id);
    }


    /**
     * 将所有公众号初始化为助听模式
     *
     * @deprecated
     */
    @Deprecated
    public void initServiceAid() {
        //如果尚无公众号设置，默认所有公众号接受新消息但不提示
        if (clientCache.getService_id() == null) {
            // Runs only while no service map exists, so existing per-service choices are never
            // overwritten; every service currently listed gets "a".
            List<ServiceInfo> serviceInfoList = ServiceBean.getInstance().getAllServiceNoIds();
            HashMap<String, String> idMap = new HashMap<>(serviceInfoList.size());
            for (ServiceInfo serviceInfo : serviceInfoList) {
                idMap.put("service_no_" + serviceInfo.getSid(), "a");
            }

            // setService_id then replaces whatever service map the copy held with idMap.
            CacheInfo cache = copyTempClientCache();
            cache.setService_id(idMap);
            saveCache(cache);
        }
    }

    /**
     * 根据公众号/群id，判断是否处于勿扰或拒绝
     *
     * @param id 公众号/群id
     * @return REC_MODE_NORMAL =  0,接受新消息通知
     * REC_MODE_MUTE   =  1, 屏蔽新消息通知
     * REC_MODE_AID    =  2,  接受新消息但不提示
     */
    public int getRecMode(@NonNull String id) {
        // Stays "" if the chosen map is null, and becomes null if the key is missing; both end as
        // REC_MODE_NORMAL.
        String recMode = "";
        //判断是否为公众号
        if (id.startsWith("service_no_")) {
            if (clientCache.getService_id() != null) {
                recMode = clientCache.getService_id().get(id);
            }
        } else {
            if (clientCache.getGroup_id() != null) {
                recMode = clientCache.getGroup_id().get(id);
            }
        }

        if (TextUtils.equals("m", recMode)) {
            return REC_MODE_MUTE;
        } else if (TextUtils.equals("a", recMode)) {
            return REC_MODE_AID;
        }

        return REC_MODE_NORMAL;
    }

    /**
     * 同步缓存
     */
    public void reloadClientCache() {
        // Replaces the reference rather than merging, so values saved through syncCache show up in
        // this class's reads only after this call.
        clientCache = MIMClient.getManager(SettingManager.class).getCacheInfo();
    }


    public boolean inMuteOrAid(@NonNull String id) {
        // Any entry counts, mute or aid alike, because NORMAL removes entries; the ids "group_aid"
        // and "sn_aid" always count.
        return (clientCache.getGroup_id() != null && clientCache.getGroup_id().containsKey(id))
                || (clientCache.getService_id() != null && clientCache.getService_id().containsKey(id))
                || TextUtils.equals(id, "group_aid") || TextUtils.equals(id, "sn_aid");
    }

    /**
     * 是否显示消息通知内容
     */
    public boolean showMessagePlain() {
        return clientCache.getPush_plain() != null ? clientCache.getPush_plain() : false;
    }

    /**
     * 获取客户端缓存
     */
    public CacheInfo getClientCache() {
        return clientCache;
    }

    /**
     * 创建临时缓存对象用于变更缓存，将现有客户端缓存拷贝至该临时缓存对象
     */
    public CacheInfo copyTempClientCache() {
        // The scalar fields are overwritten on every call, but a map is replaced only when
        // clientCache has one; otherwise the copy keeps the map from its previous use.
        if (tempCache == null) {
            tempCache = new CacheInfo();
        }
        tempCache.setPush_plain(clientCache.getPush_plain());
        tempCache.setMute_start(clientCache.getMute_start());
        tempCache.setMute_end(clientCache.getMute_end());
        tempCache.setPush_voice(clientCache.isPush_voice());
        tempCache.setPush_shake(clientCache.isPush_shake());
        if (clientCache.getGroup_id() != null) {
            // Copies the maps so that edits to tempCache leave clientCache unchanged until it is
            // reloaded.
            tempCache.setGroup_id(new HashMap<>(clientCache.getGroup_id()));
        }
        if (clientCache.getService_id() != null) {
            tempCache.setService_id(new HashMap<>(clientCache.getService_id()));
        }
        return tempCache;
    }

    private void saveCache(CacheInfo cache) {
        // Hands over the whole cache object, not only the changed field.
        MIMClient.getManager(SettingManager.class).syncCache(cache);
    }

}

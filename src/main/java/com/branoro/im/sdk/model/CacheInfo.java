/*
 * Holds an IM user's notification settings: whether pushes are shown, voice and vibration flags, a
 * daily mute window, two maps of IDs, a sender string and a timestamp. The mute window is two
 * minute-of-day values. isSetMuteStartEndTime decides whether a window exists, and
 * isInAntiHarassmentTime checks the current clock against it, including windows that cross
 * midnight. Nullable Integer fields are read through getters that turn null into 0.
 */
package com.branoro.im.sdk.model;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

//主配置包括显示、语音、震动
public class CacheInfo {
    //防骚扰(免打扰)
    public static final String MUTE_TYPE = "m";
    //提醒(震动、声音)
    public static final String AID_TYPE= "a";
    /**
     * Boxed, so it can be set to null; it starts as true, and unlike the Integer getters its
     * getter returns null unchanged.
     */
    private Boolean push_plain = true;
    /**
     * Start and end of the mute window as minutes since midnight, both inclusive; both 0 means no
     * window is set.
     */
    private Integer mute_start = 0;
    private Integer mute_end = 0;

    private Integer timestamp = 0;
    private String from;
    private Map<String,String> group_id;
    private Map<String,String> service_id;
    private boolean push_voice;
    private boolean push_shake;

    public Boolean getPush_plain() {
        return push_plain;
    }

    public void setPush_plain(Boolean push_plain) {
        this.push_plain = push_plain;
    }

    /**
     * Returns 0 for null, so callers cannot tell a cleared value from an explicit 0.
     */
    public Integer getMute_start() {
        return mute_start == null ? 0 : mute_start;
    }

    public void setMute_start(Integer mute_start) {
        this.mute_start = mute_start;
    }

    public Integer getMute_end() {
        return mute_end == null ? 0 : mute_end;
    }

    public void setMute_end(Integer mute_end) {
        this.mute_end = mute_end;
    }

    public Integer getTimestamp() {
        return timestamp == null ? 0 : timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Map<String, String> getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Map<String, String> group_id) {
        this.group_id = group_id;
    }

    public Map<String, String> getService_id() {
        return service_id;
    }

    public void setService_id(Map<String, String> service_id) {
        this.service_id = service_id;
    }

    public boolean isPush_voice() {
        return push_voice;
    }

    public void setPush_voice(boolean push_voice) {
        this.push_voice = push_voice;
    }

    public boolean isPush_shake() {
        return push_shake;
    }

    public void setPush_shake(boolean push_shake) {
        this.push_shake = push_shake;
    }

    /**
     * 是否是免打扰时间段
     * @return
     */
    public boolean isInAntiHarassmentTime() {
        boolean result = false;
        // The fields are read directly below, not through the getters; this check ensures both are
        // non-null before they are unboxed.
        if (isSetMuteStartEndTime()) {
            // Hour and minute come from the device's default time zone; the locale affects only
            // calendar week rules.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            int minute1 = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            int minute2 = calendar.get(Calendar.MINUTE);
            // Minute of day, from 0 to 1439; for example 22:30 gives 22 * 60 + 30 = 1350.
            int minute = minute1 + minute2;
            // A window may wrap past midnight. With start 1320 (22:00) and end 480 (08:00), 1350
            // and 420 are muted but 600 is not; with start 720 and end 780, only 720 to 780 is.
            if (mute_start <= mute_end ? (minute >= mute_start && minute <= mute_end)
                    : (minute >= mute_start || minute <= mute_end)) {
                result = true;
            }
        }
        return result;
    }

    public boolean isSetMuteStartEndTime() {
        boolean result = false;
        // A window counts as set only when both ends are non-null and not both 0; start 0 with end
        // 480 still counts, as midnight to 08:00.
        if (mute_start != null && mute_end != null && !(mute_start == 0 && mute_end == 0)) {
            result = true;
        }
        return result;
    }
}

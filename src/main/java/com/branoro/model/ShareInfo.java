/*
 * Carries one share in three forms: built from a plugin's JSON argument by parse, passed between
 * Android components as a Parcel, and turned into a message body by Gson from its field names.
 * parse fills the nine constructor fields and then sharePageTitle and shareRange, while sendJid
 * comes only from setSendJid or from a Parcel. All twelve fields are Strings, so the Parcel form
 * is just those strings in one fixed order.
 */
package com.branoro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 分享内容. Sent with Gson as the body of a share message, so the field names are the JSON keys
 * that IMMessage.ElementShareInfo reads back. action is openUrl, openH5 or openLocal; a share
 * opens on tap only when actionType is "1". shareRange: 0 self only, 1 work circle.
 */
public class ShareInfo implements Parcelable {

    private String title;
    private String subTitle;
    private String action;
    private String widgetId;
    private String widgetExtra;
    private String url;
    private String imageUrl;
    private String actionType;
    private String sid;
    private String sharePageTitle;
    /**
     * Starts at "0" so a share made with the constructor, which never touches this field, keeps
     * that range until setShareRange is called.
     */
    private String shareRange = "0";
    private String sendJid;

    public ShareInfo(String title, String subTitle, String action, String widgetId, String widgetExtra,
                     String url, String imageUrl, String actionType, String sid) {
        this.title = title;
        this.subTitle = subTitle;
        this.action = action;
        this.widgetId = widgetId;
        this.widgetExtra = widgetExtra;
        this.url = url;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
        this.sid = sid;
    }

    /**
     * Builds a share from the plugin's argument, whose keys are the field names. A missing action
     * opens the url, a missing actionType is "1".
     */
    public static ShareInfo parse(JSONObject object) {
        ShareInfo info = new ShareInfo(opt(object, "title"), opt(object, "subTitle"),
                object.optString("action", "openUrl"), opt(object, "widgetId"), opt(object, "widgetExtra"),
                opt(object, "url"), opt(object, "imageUrl"), object.optString("actionType", "1"),
                opt(object, "sid"));
        // Set after construction because the constructor has no parameter for it; a missing key
        // leaves it null.
        info.sharePageTitle = opt(object, "sharePageTitle");
        info.shareRange = object.optString("shareRange", "0");
        return info;
    }

    /**
     * isNull is true both for an absent key and for a JSON null, so either gives null here, where
     * optString(key) alone would give "" for an absent key; other values are coerced, so {"sid":
     * 12} gives "12".
     */
    private static String opt(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetExtra(String widgetExtra) {
        this.widgetExtra = widgetExtra;
    }

    public void setSharePageTitle(String sharePageTitle) {
        this.sharePageTitle = sharePageTitle;
    }

    public void setShareRange(String shareRange) {
        this.shareRange = shareRange;
    }

    public void setSendJid(String sendJid) {
        this.sendJid = sendJid;
    }

    /**
     * Reads the twelve strings in exactly the order writeToParcel writes them; adding, removing or
     * moving a field on one side without the other shifts every later value.
     */
    protected ShareInfo(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        action = in.readString();
        widgetId = in.readString();
        widgetExtra = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        actionType = in.readString();
        sid = in.readString();
        sharePageTitle = in.readString();
        shareRange = in.readString();
        sendJid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(action);
        dest.writeString(widgetId);
        dest.writeString(widgetExtra);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(actionType);
        dest.writeString(sid);
        dest.writeString(sharePageTitle);
        dest.writeString(shareRange);
        dest.writeString(sendJid);
    }

    @Override
    public int describeContents() {
        // 0 because a share holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android reads this static field to rebuild shares from a Parcel; newArray only makes an
     * empty array of the requested size.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}

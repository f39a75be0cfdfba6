/*
 * Builds an Intent for the web screen and starts it. intent returns a Builder whose setters each
 * put one extra under its EXTRA_ key and return the same Builder for chaining; get hands out the
 * Intent and start launches it. The target is set by class name, so this module needs no
 * compile-time link to that activity.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

/**
 * Opens a web page or an H5 module in the app's web screen (com.branoro.activity.ModuleWebActivity,
 * named by its class name). Each builder value travels as the extra of the same name.
 */
public class WebHelper {

    /**
     * Resolved in the calling context's own package, since setClassName(Context, String) takes the
     * package from that context.
     */
    public static final String WEB_ACTIVITY = "com.branoro.activity.ModuleWebActivity";

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_IDENTIFIER = "identifier";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_USER_AGENT = "userAgent";
    public static final String EXTRA_SHARE_RANGE = "shareRange";
    public static final String EXTRA_H5_WALLET_INFO = "h5WalletInfo";
    public static final String EXTRA_H5_FILE = "h5File";
    public static final String EXTRA_SHARE_FLAG = "shareFlag";
    public static final String EXTRA_IMAGE_URL = "imageUrl";
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_DEF_TITLE = "defTitle";
    public static final String EXTRA_SHARE_PAGE_TITLE = "sharePageTitle";

    public static Builder intent(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * One Intent per Builder: setting a value twice overwrites the extra, and get returns this
         * same object, so later builder calls still change it.
         */
        private final Intent intent;

        Builder(Context context) {
            this.context = context;
            this.intent = new Intent().setClassName(context, WEB_ACTIVITY);
        }

        public Builder url(String url) {
            intent.putExtra(EXTRA_URL, url);
            return this;
        }

        public Builder from(From from) {
            intent.putExtra(EXTRA_FROM, from);
            return this;
        }

        public Builder identifier(String identifier) {
            intent.putExtra(EXTRA_IDENTIFIER, identifier);
            return this;
        }

        public Builder title(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Builder userAgent(UserAgentType userAgent) {
            // The enum goes in as a Serializable extra, so it has to be read back as one.
            intent.putExtra(EXTRA_USER_AGENT, userAgent);
            return this;
        }

        public Builder shareRange(int shareRange) {
            intent.putExtra(EXTRA_SHARE_RANGE, shareRange);
            return this;
        }

        public Builder h5WalletInfo(H5WalletInfo info) {
            // H5WalletInfo implements Serializable, so it too travels as a Serializable extra.
            intent.putExtra(EXTRA_H5_WALLET_INFO, info);
            return this;
        }

        public Builder h5File(String h5File) {
            intent.putExtra(EXTRA_H5_FILE, h5File);
            return this;
        }

        public Builder shareFlag(boolean shareFlag) {
            intent.putExtra(EXTRA_SHARE_FLAG, shareFlag);
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
            return this;
        }

        public Builder sid(int sid) {
            // The session id goes in as an int extra, so it has to be read back with getIntExtra.
            intent.putExtra(EXTRA_SID, sid);
            return this;
        }

        public Builder content(String content) {
            intent.putExtra(EXTRA_CONTENT, content);
            return this;
        }

        public Builder defTitle(String defTitle) {
            intent.putExtra(EXTRA_DEF_TITLE, defTitle);
            return this;
        }

        public Builder sharePageTitle(String sharePageTitle) {
            intent.putExtra(EXTRA_SHARE_PAGE_TITLE, sharePageTitle);
            return this;
        }

        public Intent get() {
            // Returns the held Intent without the new-task flag, which only start adds.
            return intent;
        }

        public void start() {
            if (!(context instanceof Activity)) {
                // Android requires a new task when an activity is started from a non-Activity
                // context such as the Application or a service; the flag stays on the held Intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

/*
 * Collects the settings for Bugly crash reporting through a chained Builder; init() then turns
 * them into a CrashReport.UserStrategy and calls Bugly.init. The setters only store values, so
 * context, key and the rest must be set before init. Context is used by the strategy, by the
 * version lookup and by the crash callback. At crash time the registered callback returns extra
 * fields: the crash type, the last user id, permission and language details, and the build time
 * and builder.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.utils.AppUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 腾讯Bugly崩溃信息收集
 */
public class BuglyBean {

    /**
     * Private so instances only come through builder(); the outer class itself holds no state.
     */
    private BuglyBean() {
    }

    /**
     * 获取builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * BuglyBean建造者
     */
    public static class Builder {
        private Context context;
        private String appKey;
        private String buildApkTime;
        private String buildApkUser;
        private String processName;
        private String packageName;
        /**
         * When true, init logs the builder's fields and Bugly starts in debug mode.
         */
        private boolean debug;

        private Builder() {
        }

        /**
         * 自定义环境
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * @param appKey bugly公钥
         */
        public Builder key(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * @param processName 当前进程
         */
        public Builder processName(String processName) {
            this.processName = processName;
            return this;
        }

        /**
         * @param packageName 应用包名
         */
        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * @param debug 测试模式
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * @param buildApkTime 打包时间
         */
        public Builder buildApkTime(String buildApkTime) {
            this.buildApkTime = buildApkTime;
            return this;
        }

        /**
         * @param buildApkUser 打包人
         */
        public Builder buildApkUser(String buildApkUser) {
            this.buildApkUser = buildApkUser;
            return this;
        }

        /**
         * 初始化Bugly
         */
        public void init() {
            if (debug) {
                // The logged text includes the app key along with the other fields.
                MLog.d(this.toString());
            }
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // The package name is used both as the channel and as the package name.
            strategy.setAppChannel(packageName);
            strategy.setAppVersion(SystemUtil.getVersionName(context));
            strategy.setAppPackageName(packageName);
            // Uploading is on when no process name was given or it equals the package name, e.g.
            // "pkg:push" with package "pkg" turns it off.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    // LinkedHashMap keeps the entries in the order they are put below.
                    LinkedHashMap map = new LinkedHashMap<String, String>();
                    String crashTypeName;
                    // The numeric crash type becomes a readable label; values outside 0 to 7
                    // become "unknown", and the number is kept beside it, e.g. "CRASHTYPE_ANR:4".
                    switch (crashType) {
                        case 0:
                            crashTypeName = "CRASHTYPE_JAVA_CRASH";
                            break;
                        case 1:
                            crashTypeName = "CRASHTYPE_JAVA_CATCH";
                            break;
                        case 2:
                            crashTypeName = "CRASHTYPE_NATIVE";
                            break;
                        case 3:
                            crashTypeName = "CRASHTYPE_U3D";
                            break;
                        case 4:
                            crashTypeName = "CRASHTYPE_ANR";
                            break;
                        case 5:
                            crashTypeName = "CRASHTYPE_COCOS2DX_JS";
                            break;
                        case 6:
                            crashTypeName = "CRASHTYPE_COCOS2DX_LUA";
                            break;
                        case 7:
                            crashTypeName = "CRASHTYPE_BLOCK";
                            break;
                        default:
                            crashTypeName = "unknown";
                    }

                    String lastUid = CommonApplication.getApp().getLastUid();
                    // The user id is filled only when none is set, so an id set elsewhere is not
                    // overwritten.
                    if (TextUtils.isEmpty(CrashReport.getUserId())) {
                        CrashReport.setUserId(lastUid);
                    }

                    map.put("CrashType", crashTypeName + ":" + crashType);
                    map.put("Username", lastUid);
                    map.put("Permissions", AppUtil.getPermissionsAskMsg());
                    map.put("Language", SystemUtil.getCurrentLocale(context).getLanguage());
                    map.put("BuildApkTime", buildApkTime);
                    map.put("BuildApkUser", buildApkUser);
                    return map;
                }

                @Override
                public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                    try {
                        return "".getBytes("UTF-8");
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            // Starts Bugly with the key, the debug flag and the strategy built above.
            Bugly.init(context, appKey, debug, strategy);
        }

        @Override
        public String toString() {
            return "BuglyBean Builder{" +
                    ", bugly_key='" + appKey + '\'' +
                    ", processName='" + processName + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", isDebug=" + debug +
                    ", buildApkTime='" + buildApkTime + '\'' +
                    ", buildApkUser='" + buildApkUser + '\'' +
                    '}';
        }

    }

}

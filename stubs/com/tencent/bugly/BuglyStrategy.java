// Stand-in for Tencent Bugly (the crashreport 2.6.6 AAR on Maven Central holds no classes): the
// report settings handed to Bugly.init.
package com.tencent.bugly;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Each setter only stores its value on this object and returns it for chaining; nothing here
 * checks or sends them.
 */
public class BuglyStrategy {

    String appChannel;
    String appVersion;
    String appPackageName;
    boolean uploadProcess = true;
    CrashReport.CrashHandleCallback crashHandleCallback;

    public synchronized BuglyStrategy setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public synchronized BuglyStrategy setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public synchronized BuglyStrategy setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
        return this;
    }

    public synchronized BuglyStrategy setUploadProcess(boolean uploadProcess) {
        this.uploadProcess = uploadProcess;
        return this;
    }

    public synchronized BuglyStrategy setCrashHandleCallback(CrashReport.CrashHandleCallback callback) {
        this.crashHandleCallback = callback;
        return this;
    }
}

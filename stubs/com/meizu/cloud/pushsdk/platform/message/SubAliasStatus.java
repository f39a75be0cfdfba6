// Stand-in for the Meizu push SDK: the SubAliasStatus reported to MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {

    private final String code;
    private final String message;

    public SubAliasStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "SubAliasStatus{code='" + code + "', message='" + message + "'}";
    }
}

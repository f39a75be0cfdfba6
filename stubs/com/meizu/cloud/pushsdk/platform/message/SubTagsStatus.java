// Stand-in for the Meizu push SDK: the SubTagsStatus reported to MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {

    private final String code;
    private final String message;

    public SubTagsStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "SubTagsStatus{code='" + code + "', message='" + message + "'}";
    }
}

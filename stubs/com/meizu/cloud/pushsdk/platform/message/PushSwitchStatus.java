// Stand-in for the Meizu push SDK: the PushSwitchStatus reported to MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {

    private final String code;
    private final String message;

    public PushSwitchStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{code='" + code + "', message='" + message + "'}";
    }
}

// Stand-in for the Meizu push SDK: the UnRegisterStatus reported to MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {

    private final String code;
    private final String message;

    public UnRegisterStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{code='" + code + "', message='" + message + "'}";
    }
}

package com.branoro.commonui.type;

/** Which of the app's processes this is: the main one, the ":tools" web one, or another. */
public enum ProcessType {
    MAIN, TOOLS, OTHER;

    private String processName;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }
}

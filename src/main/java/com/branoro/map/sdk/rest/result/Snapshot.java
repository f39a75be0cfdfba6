package com.branoro.map.sdk.rest.result;

/**
 * One screenshot of a module; snapshot is its download path.
 */
public class Snapshot {
    private String snapshot;

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }
}

/*
 * Holds the newest version info of an update check; latestVersion stays null until it is set.
 */
package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

public class CheckUpdate {
    private VersionInfo latestVersion;

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(VersionInfo latestVersion) {
        this.latestVersion = latestVersion;
    }
}

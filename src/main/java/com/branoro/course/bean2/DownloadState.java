/*
 * Download task states, stored by ordinal, so reordering changes saved values.
 */
package com.branoro.course.bean2;

public enum DownloadState {

    START, DOWNLOADING, PAUSE, DONE;

    public static DownloadState getType(int index) {
        return DownloadState.values()[index];
    }
}

/*
 * Callbacks that VideoEncoder delivers through its Handler for task-based encodes: start, result
 * and failure.
 */
package com.branoro.videorecord.util;

import com.branoro.videorecord.model.VideoEncodeResult;

public interface VideoEncodeListener {

    void onStart();

    void onComplete(VideoEncodeResult result);

    void onError();
}

/*
 * Tracks pending requests through add, update and remove. handleResult resolves them from replies
 * using a sequence number, the reply JSON and an error object.
 */
package com.branoro.im.sdk.manager;

import org.json.JSONObject;

public interface CallbackManager {

    void add(PendingRequest pendingRequest);

    void update(PendingRequest pendingRequest);

    void remove(PendingRequest pendingRequest);

    void handleResult(int sq, String json, JSONObject err);

    void handleCache();

    void clear();
}

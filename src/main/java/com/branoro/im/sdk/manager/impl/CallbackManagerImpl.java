/*
 * Keeps pending requests keyed by request id in a concurrent map and completes them when a
 * response arrives. A request is registered with add before its reply comes back. handleResult
 * then looks it up by id, posts either a failure or a parsed result to the client handler, and
 * drops the entry. A response whose id has no registered request posts nothing, and clear discards
 * every pending request without notifying any of them.
 */
package com.branoro.im.sdk.manager.impl;

import com.google.gson.Gson;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.exception.IMException;
import com.branoro.im.sdk.manager.CallbackManager;
import com.branoro.im.sdk.manager.PendingRequest;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CallbackManagerImpl<T> implements CallbackManager {

    /**
     * Request id to pending request. As a ConcurrentHashMap it can be read and changed from
     * several threads without extra locking.
     */
    private ConcurrentHashMap<Integer,PendingRequest> callbacks = new ConcurrentHashMap<Integer,PendingRequest>();


    @Override
    public void clear(){
        callbacks.clear();
    }

    @Override
    public void add(PendingRequest request){
        // putIfAbsent keeps the first request registered under an id, so a later request with the
        // same id is not stored.
        callbacks.putIfAbsent(request.getId(),request);
    }

    @Override
    public void remove(PendingRequest request){
        callbacks.remove(request.getId());
    }

    @Override
    public void update(PendingRequest request){
        // Behaves like add: an entry already stored under this id is kept, not replaced.
        callbacks.putIfAbsent(request.getId(),request);
    }

    @Override
    public void handleResult(final int id, final String json, JSONObject jsonObject){

        final PendingRequest request = callbacks.get(id);
        if(request != null){
            // A non-null jsonObject is taken as an error reply. A missing code reads as 0 and a
            // missing msg as an empty string.
            if (jsonObject != null) {
                int errCode = jsonObject.optInt("code");
                String errMsg = jsonObject.optString("msg");
                IMException.Err err = new IMException.Err(errCode, errMsg);
                final IMException exception = new IMException(err);
                // Outcomes are delivered through the client handler, so callbacks run on that
                // handler's thread rather than the caller's.
                MIMClient.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (request.getCallback() != null) {
                            request.getCallback().onFailed(exception);
                        }
                    }
                });
            } else {
                MIMClient.getInstance().getHandler()
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                // The raw json is parsed into the request's declared result type
                                // and handed to the inner action, the listener and the callback in
                                // that order. An exception thrown by any of them skips the rest
                                // and is reported to the callback's onFailed.
                                Object object = gson.fromJson(json, request.getResultType());
                                try {
                                    if (request.getInnerAction() != null) {
                                        request.getInnerAction().onNext(object);
                                    }
                                    if (request.getListener() != null) {
                                        request.getListener().onNext(object);
                                    }
                                    if (request.getCallback() != null) {
                                        request.getCallback().onResult(object);
                                    }
                                } catch (Exception e) {
                                    try {
                                        if (request.getCallback() != null) {
                                            request.getCallback().onFailed(new IMException(e));
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
        // The entry is removed right after posting. The posted runnable already holds the request,
        // so delivery is unaffected.
        callbacks.remove(id);
    }

    @Override
    public void handleCache(){

    }
}

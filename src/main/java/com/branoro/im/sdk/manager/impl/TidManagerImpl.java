/*
 * Queues tids without duplicates and later sends all pending ones in one packet. add fills the
 * queue, receipt drains it on the client executor and sends it through IMSocketClient, and clear
 * discards whatever is still waiting.
 */
package com.branoro.im.sdk.manager.impl;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class TidManagerImpl implements TidManager {

    private LinkedBlockingQueue<String> pendingTids = new LinkedBlockingQueue<>();

    @Override
    public void add(List<String> tidList) {
        for (String tid : tidList) {
            add(tid);
        }
    }

    @Override
    public void add(String tid) {
        // Empty and already-queued tids are ignored; contains scans the whole queue.
        if (TextUtils.isEmpty(tid) || pendingTids.contains(tid)) {
            return;
        }
        pendingTids.add(tid);
    }

    @Override
    public void receipt() {
        if (pendingTids == null || pendingTids.isEmpty()) {
            return;
        }
        // Without an executor nothing is sent and the tids stay queued for a later receipt.
        if (MIMClient.getInstance().getExecutor() == null) {
            return;
        }
        MIMClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TidInfo tidInfo = new TidInfo();
                    List<String> tids = new ArrayList<>();
                    // Drains until empty, so tids added during the drain go into the same packet;
                    // a null from poll means another thread took the last one.
                    do {
                        String tid = pendingTids.poll();
                        if (tid != null) {
                            tids.add(tid);
                        }
                    }
                    while (!pendingTids.isEmpty());
                    // Another receipt task may already have emptied the queue.
                    if (tids.isEmpty()) {
                        return;
                    }
                    tidInfo.setTids(tids);

                    byte[] bytes = RequestBuilder.buildMsgPacket(tidInfo);
                    MIMClient.getManager(IMSocketClient.class).sendRequest(bytes);
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void clear() {
        if (pendingTids != null) {
            pendingTids.clear();
        }
    }

}

/*
 * Sync-done request whose data carries one long, setCacheTimestamp, which stays 0 until set; it
 * has no constructor or factory of its own.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.model.BaseInfo;

//同步完成请求对象, sid/cid/sq 由 RequestBuilder.buildSyncDonePacket 填写
public class SyncDoneReq extends BaseInfo<SyncDoneReq.Data> {

    public static class Data {
        private long setCacheTimestamp;     //本地设置缓存的时间戳

        public long getSetCacheTimestamp() {
            return setCacheTimestamp;
        }

        public void setSetCacheTimestamp(long setCacheTimestamp) {
            this.setCacheTimestamp = setCacheTimestamp;
        }
    }
}

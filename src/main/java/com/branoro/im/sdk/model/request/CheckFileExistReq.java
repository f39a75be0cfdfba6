/*
 * Builds the "team"/"check_team_sharefile_exist" request from a file id and a timestamp. The
 * constructor sets only sid and cid, and build wraps the two strings in a CheckFileExist payload
 * and attaches it.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.model.BaseInfo;

//检查群共享文件是否存在请求对象, sq 由 PacketEncoder.encodeWithCallback 填写
public class CheckFileExistReq extends BaseInfo<CheckFileExistReq.CheckFileExist> {
    public static final String SID = "team";
    public static final String CID = "check_team_sharefile_exist";

    /**
     * Unlike most sibling requests, no sq is drawn here, so the object has none of its own until
     * one is assigned.
     */
    public CheckFileExistReq() {
        setCid(CID);
        setSid(SID);
    }

    /**
     * Both arguments are stored unchanged, null included. The timestamp stays a String and is
     * never parsed.
     */
    public static CheckFileExistReq build(String file_id, String timestamp) {
        CheckFileExist data = new CheckFileExist();
        data.setFile_id(file_id);
        data.setTimestamp(timestamp);
        CheckFileExistReq req = new CheckFileExistReq();
        req.setData(data);
        return req;
    }

    public static class CheckFileExist {
        private String file_id;
        private String timestamp;

        public String getFile_id() {
            return file_id;
        }

        public void setFile_id(String file_id) {
            this.file_id = file_id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}

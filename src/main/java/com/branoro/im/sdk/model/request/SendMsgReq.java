/*
 * Serialises an outgoing chat message into the JSON shape {sid, cid, sq, data: {msg: {...}}}.
 * toIMJson takes the IMMessage from the payload, uses SidManager to choose which app-key fields to
 * send and to map the session id back to its original form, and converts the body into a JSON
 * array, a JSON object or a plain string according to the message type and subtype. The at and
 * read id lists are held as JSON-array strings, and toJsonArray turns each of them into a real
 * JSON array.
 */
package com.branoro.im.sdk.model.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发送消息
public class SendMsgReq extends BaseInfo<SendMsgReq.SendMsg> {

    public static final String SID = "talk";
    public static final String CID_SEND_MSG = "sendMsg";
    public static final String CID_MSG = "msg";

    private Gson gson;

    public SendMsgReq() {
        // CID_SEND_MSG is the cid this request uses.
        setCid(CID_SEND_MSG);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static SendMsgReq Build(SendMsg data){
        SendMsgReq req = new SendMsgReq();
        req.setData(data);
        return req;
    }

    @Override
    public String toIMJson() {
        // Only JSONException is caught, so a missing payload or message throws instead of
        // producing partial JSON.
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        JSONObject obj = new JSONObject();
        JSONObject obj1 = new JSONObject();
        JSONObject obj2 = new JSONObject();

        try {
            obj.put("sid", getSid());
            obj.put("cid", getCid());
            obj.put("sq", getSq());

            IMMessage msg = getData().getMsg();
            //单聊只在跨应用时传fApp和app_key，其他会话都传fApp
            switch (MIMClient.getManager(SidManager.class).getType(msg.getSId())){
                // For one-to-one chats, fApp and app_key are sent only when the message app_key is
                // non-empty and differs from both the message fApp and the client's own app key.
                // For example, client "A" sending to app_key "B" adds both fields, while app_key
                // "A" adds neither.
                case CONTACT:
                    if (!TextUtils.isEmpty(msg.getApp_key()) && !TextUtils.equals(msg.getfApp(),msg.getApp_key()) && !TextUtils.equals(MIMClient.getAppKey(),msg.getApp_key())) {
                        obj2.put("fApp", MIMClient.getAppKey());
                        obj2.put("app_key", msg.getApp_key());
                    }
                    break;
                default:
                    obj2.put("fApp", MIMClient.getAppKey());
                    break;
            }

            // The session id is sent in its original form as given by SidManager, not as held
            // locally.
            obj2.put("sId", sidManager.getOriginalSid(msg.getSId()));
            obj2.put("scene", msg.getScene());
            obj2.put("fId", msg.getFId());
            obj2.put("fName", msg.getFName());
            obj2.put("toId", msg.getToId());
            obj2.put("forwardId", msg.getForwardId());
            obj2.put("type", msg.getType());
            obj2.put("subType", msg.getSubType());


            // A body that fails to parse throws JSONException. The catch then returns an object
            // that has sid, cid and sq but no data, because data is attached only at the end.
            if (msg.getMessageType() == MessageType.MESSAGE_CHAT) {
                switch (msg.getMessageSubType()) {
                    case MESSAGE_CHAT_RICHTEXT:
                        JSONArray array = new JSONArray(msg.getBody());
                        obj2.put("body", array);
                        break;
                    case MESSAGE_CHAT_FILE:
                    case MESSAGE_CHAT_IMAGE:
                    case MESSAGE_CHAT_AUDIO:
                    case MESSAGE_CHAT_LOCATION:
                    case MESSAGE_CHAT_SHARE:
                        JSONObject jsonObject = new JSONObject(msg.getBody());
                        obj2.put("body", jsonObject);
                        break;
                    default:
                        obj2.put("body", msg.getBody());
                        break;
                }
            } else if (msg.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                if (!TextUtils.isEmpty(msg.getBody())) {
                    JSONObject bodyObj = new JSONObject(msg.getBody());
                    obj2.put("body", bodyObj);
                }
            }
            // With Android's org.json, put with a null value removes the key, so null fields are
            // left out of the output instead of being written as null.
            obj2.put("setting", msg.getSetting());
            obj2.put("push", msg.getPush());
            obj2.put("mid", msg.getMid());
            obj2.put("timestamp", msg.getTimestamp());
            obj2.put("remoteExt", msg.getRemoteExt());

            if (!TextUtils.isEmpty(msg.getAtIds())) {
                obj2.put("atIds", toJsonArray(msg.getAtIds()));
            }

            if (!TextUtils.isEmpty(msg.getAtAppkeys())) {
                obj2.put("atAppkeys", toJsonArray(msg.getAtAppkeys()));
            }

            if (!TextUtils.isEmpty(msg.getReadIds())) {
                obj2.put("readIds", toJsonArray(msg.getReadIds()));
            }

            if (!TextUtils.isEmpty(msg.getReadAppkeys())) {
                obj2.put("readAppkeys", toJsonArray(msg.getReadAppkeys()));
            }

            obj1.put("msg", obj2);
            obj.put("data", obj1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Parses a JSON string array, for example ["a","b"], into a JSONArray holding "a" and "b".
     * Malformed input, or the text "null" (which gives a null array and then a
     * NullPointerException), is logged and returns an empty array.
     */
    JSONArray toJsonArray(String jsonString) {
        JSONArray array = new JSONArray();
        try {
            if (gson == null) {
                gson = new Gson();
            }
            String[] arr = new Gson().fromJson(jsonString, String[].class);
            for (int i = 0; i < arr.length; i++) {
                array.put(arr[i]);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return array;
    }

    public static class SendMsg{
        /**
         * A public field with a getter and setter; toIMJson reads it through getMsg().
         */
        public IMMessage msg;

        public IMMessage getMsg() {
            return msg;
        }

        public void setMsg(IMMessage msg) {
            this.msg = msg;
        }
    }
}

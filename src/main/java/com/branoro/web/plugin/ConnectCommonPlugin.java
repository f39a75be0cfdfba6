/*
 * Answers Cordova web-page actions for messaging features: unread checks, sharing to contacts,
 * contact cards, discussion groups, the sign-on token, and bottom-bar and tab-unread updates. Any
 * other action falls through to MideaCommonPlugin. execute stores the current callback in
 * mCallbackContext and the host package name, then dispatches on the action string. Screens open
 * through startActivityForResult with action names built on that package name, and
 * onActivityResult answers only the share request, through shareCallbackContext. Identifier
 * lookups, team info, tokens and group creation come through WebAidlManger interfaces, and UI
 * changes are posted as EventBus events.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.ITeamCreateCallback;
import com.branoro.wrap.R;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用接口插件
 * 获取回执消息，分享，vcard等功能
 */
public class ConnectCommonPlugin extends MideaCommonPlugin {
    /**
     * Holds the context of the latest execute call. It is overwritten on every call, so an
     * asynchronous reply that must reach the original page copies it first, as
     * createDiscussionRoom does.
     */
    private CallbackContext mCallbackContext;
    /**
     * Kept apart from mCallbackContext so the share result reaches the page that called mcShare,
     * even if other actions run while the chooser is open.
     */
    private CallbackContext shareCallbackContext;
    /**
     * Host package name, refreshed on every execute call; the intent builders prefix activity
     * action names with it.
     */
    private String packageName;


    /**
     * Request codes for startActivityForResult. Only FLAG_SHARE results are answered in
     * onActivityResult; the others reach only the superclass handler.
     */
    private static final int FLAG_CHAT = 3;
    private static final int FLAG_SHARE = 2;
    private static final int FLAG_VCARD = 4;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays true for every action handled here, including ones that report an error through
        // the callback. Only the early guard or the superclass can return false.
        boolean status = true;
        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }
        mCallbackContext = callbackContext;
        packageName = cordova.getActivity().getPackageName();
        init(callbackContext, action);
        if ((action.equals("getMessageUnread"))) {
            try {
                if (args != null) {
                    int length = args.length();
                    if (length > 0) {
                        // One argument is treated as a single-chat identifier: the page gets
                        // success(1) when the module finds it, otherwise an empty error.
                        if(length == 1){
                            //单聊
                            String identifier = args.optString(0);
                            if(WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier)!=null){
                                callbackContext.success(1);
                            }else{
                                callbackContext.error("");
                            }
                        }else if(length == 2){
                            //群聊
                            String member = args.optString(0);//群组成员
                            if (!member.contains("@")) {
                                member = member+"@";
                            }
                            callbackContext.success(1);
                        }else{
                            // Three or more arguments, an empty array or null args all end in an
                            // empty error.
                            callbackContext.error("");
                        }
                    } else {
                        callbackContext.error("");
                    }
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                callbackContext.error("");
            }
        } else if (action.equals("mcShare")) {
            try {
                // Only a single argument, the share JSON object, is accepted. Its context is saved
                // for the activity result before mcShare starts the chooser.
                if (args != null && args.length() == 1) {
                    MLog.i("args.length:" + args.length());
                    shareCallbackContext = callbackContext;
                    mcShare(args.optJSONObject(0));
                } else {
                    callbackContext.error(context.getString(R.string.incomplete_share_content));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(context.getString(R.string.error_to_share));
            }
        } else if ("chatMessage".equals(action)) {
            // 不做处理，直接返回 true
        } else if ("vcard".equals(action)) {
            try {
                if (args != null && args.length() == 1) {
                    String uid = args.optString(0);
                    // Registering this plugin as the result callback before the launch routes the
                    // card activity's result back here. The page gets success right away, not when
                    // the card closes.
                    cordova.setActivityResultCallback(this);
                    cordova.startActivityForResult(this, buildVCard(uid), FLAG_VCARD);
                    callbackContext.success();
                } else {
                    callbackContext.error(context.getString(R.string.incomplete_params));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(context.getString(R.string.error_launch));
            }
        }else if("createDisscuss".equals(action)){//创建讨论组
            // Default error payload of result 0 and a generic message, reused by the catch. Only
            // the too-few-arguments path changes the message.
            JSONObject jsonResult=new JSONObject();
            jsonResult.put("result", 0);
            jsonResult.put("msg", context.getString(R.string.error_create));
            try {
                if(args!=null&&args.length()>=1){
                    // Expected args are [[name], [member ids...], [description]]. A missing second
                    // entry makes getJSONArray throw, and a missing first or third entry throws on
                    // the null array; both land in the catch with the default payload.
                    String[] names = new String[]{args.optJSONArray(0).optString(0)};
                    JSONArray jsonArray=args.getJSONArray(1);
                    String desc = args.optJSONArray(2).optString(0);
                    String[] members = new String[jsonArray.length()];
                    for(int i=0;i< jsonArray.length();i++){
                        members[i]=jsonArray.optString(i);
                    }
                    // No reply is sent here; createDiscussionRoom answers asynchronously once the
                    // remote side reports the group.
                    createDiscussionRoom(members,names[0],desc);
                }else{
                    jsonResult.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(jsonResult);
                }
            } catch (Exception e) {
                callbackContext.error(jsonResult);
            }
        }else if("H5InviteAndRemove".equals(action)){//讨论组邀请/移除成员
            JSONObject jsonResult=new JSONObject();
            jsonResult.put("result", 0);
            jsonResult.put("msg", context.getString(R.string.error_operation));
            try {
                if(args!=null&&args.length()>=1){

                }else{
                    jsonResult.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(jsonResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(jsonResult);
            }
        }else if("intoDisscuss".equals(action)){//进入讨论组
            JSONObject jsonResult=new JSONObject();
            jsonResult.put("result", 0);
            jsonResult.put("msg", context.getString(R.string.error_operation));
            try {
                if(args!=null&&args.length()>=1){
                    // The first argument is the discussion id. An unknown id answers result -1
                    // with the team-info message and returns early; otherwise the chat screen
                    // opens with the team's id and name and the page gets success.
                    String discussId = args.optString(0);
                    TeamInfo teamInfo = WebAidlManger.getInterface().getIIM().getTeamInfo(discussId);
                    if (teamInfo == null) {
                        jsonResult.put("result", -1);
                        jsonResult.put("msg",  context.getString(R.string.error_team_info));
                        callbackContext.error(jsonResult);
                        return status;
                    }
                    //跳转聊天界面
                    chat(teamInfo.getTeam_id(),teamInfo.getName());
                    callbackContext.success();
                }else{
                    jsonResult.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(jsonResult);
                }
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(jsonResult);
            }
        } else if ("getToken".equals(action)) {
            //获取SSO Token
            try {
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                // A token is returned only when a map user id is present and the access token is
                // non-empty. Either missing value answers result 0 with the login-failure message.
                if( !TextUtils.isEmpty(iApplication.getMapUid())) {
                    String token = iApplication.getAccessToken();
                    if (!TextUtils.isEmpty(token)) {
                        callbackContext.success(token);
                    } else {
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.put("result", 0);
                        jsonResult.put("msg", context.getString(R.string.tips_login_fail));
                        callbackContext.error(jsonResult);
                    }
                } else {
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put("result", 0);
                    jsonResult.put("msg", context.getString(R.string.tips_login_fail));
                    callbackContext.error(jsonResult);
                }
            } catch (RemoteException e) {
                MLog.e(e);
                callbackContext.error("");
            }
        } else if("hideBottomBar".equals(action)){
            // Bar visibility is only broadcast, and the page gets no callback reply.
            EventBus.getDefault().post(new BottomBarEvent(false));
        } else if("showBottomBar".equals(action)){
            EventBus.getDefault().post(new BottomBarEvent(true));
        }else if("updateTabUnread".equals(action)){
            if(args!=null&&args.length()>=2){
                // args[0] is the unread count and args[1] the tab URL, so [3, "u"] posts count 3
                // for "u". getInt and getString throw JSONException out of execute when the types
                // do not fit.
                int unread = args.getInt(0);
                String url = args.getString(1);
                EventBus.getDefault().post(new UpdateTabUnreadEvent(unread, url));
                this.mCallbackContext.success("操作成功");
            }else{
                this.mCallbackContext.error("参数不足");
            }
        }else{
            // Unknown actions go to MideaCommonPlugin, and its result becomes the return value.
            status = super.execute(action, args, callbackContext);
        }
        return status;
    }

    /**
     * 进入聊天界面
     *
     * @param sid  会话sid
     * @param name 群名称
     *
     */
    private void chat(String sid, String name) {
        // Registers this plugin for the result before the launch, as vcard and mcShare do. The
        // switch in onActivityResult has no FLAG_CHAT case.
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, buildChat(sid, name), FLAG_CHAT);
    }

    /**
     * 美智分享
     *
     * @param parseObject
     */
    private void mcShare(JSONObject parseObject) throws Exception {
        // A null object becomes an exception, so the catch in execute answers with the share-error
        // message.
        if (parseObject == null) {
            throw new NullPointerException("JSONObject arg is null");
        }
        ShareInfo parse = ShareInfo.parse(parseObject);
        Intent intent = buildShareChooser();
        // The parsed ShareInfo travels to the contact chooser under the "share" key, and the
        // chosen recipients come back in onActivityResult.
        intent.putExtra("share", parse);//分享内容
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, intent, FLAG_SHARE);
    }
    /**
     * 讨论组创建
     *
     */
    private void createDiscussionRoom(final String[] idss,String title,String desc) {
        // Local copy of the current context, captured by the binder callback, so a later execute
        // that replaces mCallbackContext cannot take over this reply.
        final CallbackContext createCallback = mCallbackContext;
        try {
            // the third argument is the team task id (IIMImpl), which a discussion has none of: desc is no task id
            WebAidlManger.getInterface().getIIM().createGroup(idss, title, null, new ITeamCreateCallback.Stub() {
                @Override
                public void call(TeamInfo teamInfo) throws RemoteException {
                    JSONObject jsonResult=new JSONObject();
                    // A null teamInfo means creation failed and answers result 0 with an error.
                    // Otherwise the reply is result 1 with the new team id under "disscussId"; a
                    // JSONException while filling that payload is only logged, and success still
                    // sends what was put.
                    if (teamInfo == null) {
                        try {
                            jsonResult.put("result", 0);
                            jsonResult.put("msg", context.getString(R.string.error_create_team_chat));
                            createCallback.error(jsonResult);
                        } catch (JSONException e) {
                            MLog.e(e);
                        }
                    }else{
                        try {
                            jsonResult.put("result", 1);
                            jsonResult.put("disscussId", teamInfo.getTeam_id());
                        } catch (JSONException e) {
                            MLog.e(e);
                        }
                        createCallback.success(jsonResult);
                    }
                }
            });
        } catch (RemoteException e) {
            // If the remote call itself fails, nothing is sent to the page.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Superclass handling runs first for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FLAG_SHARE://分享
                if (shareCallbackContext != null) {
                    // RESULT_OK turns the "mips" string array extra into a JSON array, so
                    // {"a","b"} becomes ["a","b"]. A cancel and any other code send their matching
                    // error text.
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            String[] mips = intent.getStringArrayExtra("mips");
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < mips.length; i++) {
                                jsonArray.put(mips[i]);
                            }
                            shareCallbackContext.success(jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(resultCode == Activity.RESULT_CANCELED) {
                        shareCallbackContext.error(context.getString(R.string.share_has_canceled));
                    } else {
                        shareCallbackContext.error(context.getString(R.string.error_to_share));
                    }
                }
                break;
        }
    }

    private Intent buildVCard(String uid) {
        // The action name is the host package plus ".VCardActivity". The uid extra is left out
        // when empty, so the card screen gets none.
        Intent intent = new Intent(packageName + ".VCardActivity");
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid);
        }
        return intent;
    }

    private Intent buildChat(String sid, String name) {
        Intent chatIntent = new Intent(packageName + ".ChatActivity");
        chatIntent.putExtra("sid", sid);
        chatIntent.putExtra("name", name);
        // The session id doubles as the uid extra. CLEAR_TOP with SINGLE_TOP finishes activities
        // above an existing chat screen and hands it the new intent instead of stacking another
        // instance.
        chatIntent.putExtra("uid", sid);
        chatIntent.putExtra("rollback", 2);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return chatIntent;
    }

    private Intent buildShareChooser() {
        Intent intent = new Intent(packageName + ".ContactChooserActivity");
        // Opens the contact chooser with isChoonse false and the SHARE action type; mcShare adds
        // the ShareInfo extra afterwards.
        intent.putExtra("isChoonse", false);
        intent.putExtra("actionType", OrganizationActionType.SHARE);
        return intent;
    }
}

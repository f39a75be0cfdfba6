/*
 * Answers Cordova user actions: it returns the stored password to listed app identifiers, opens a
 * contact card, and runs contact and department pickers. Other actions pass to MideaUserPlugin.
 * execute saves the callback in mCallbackContext, and pickers are launched with
 * startActivityForResult so onActivityResult can turn the chooser's extras into JSON and reply
 * through that same field. Because every execute call overwrites the field, a picker's result goes
 * to whichever context ran last.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectUserPlugin extends MideaUserPlugin {

    /**
     * Reply target for picker results, set at the top of every execute call.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        boolean isSuccess = true;
        switch (action) {
            case "getUserPassword":
                try {
                    String openIdentifier =  WebAidlManger.getInterface().getIPlugin().getOpenIdentifier();
                    String passEncrypt = WebAidlManger.getInterface().getIApplication().getUserPassword();
                    // Apps in this first group get the stored password decrypted to plain text; an
                    // empty stored password answers an empty error.
                    if(TextUtils.equals(openIdentifier, "com.branoro.global.mail")
                            || TextUtils.equals(openIdentifier, "com.branoro.mlearning.in")
                            || TextUtils.equals(openIdentifier, "M-Learning-in-test")
                            || TextUtils.equals(openIdentifier, "com.branoro.financeNewAppDependence")){
                        if(!TextUtils.isEmpty(passEncrypt)) {
                            callbackContext.success(AlgorithmUtil.MdCipher.decryptString(passEncrypt));
                        }else{
                            callbackContext.error("");
                        }
                    }else if(TextUtils.equals(openIdentifier, "com.branoro.msd.meixinCourse")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingExam")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingCourse")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingResearch")){
                        // Apps in the second group get the decrypted password re-encrypted with
                        // DES under this fixed key, with newline characters removed from the
                        // encoded string. Any other app identifier gets success with an empty
                        // string.
                        String key = "CHANGEME";
                        if(!TextUtils.isEmpty(passEncrypt)){
                            callbackContext.success(AlgorithmUtil.DES.encryptString(key,
                                    key.getBytes(), AlgorithmUtil.MdCipher.decryptString(passEncrypt))
                                    .replaceAll("\\n",""));
                        }else{
                            callbackContext.error("");
                        }
                    }else{
                        callbackContext.success("");
                    }
                } catch (Exception e) {
                    // Any failure, remote or cipher, is logged and answered with an empty error.
                    MLog.e(e.getLocalizedMessage());
                    callbackContext.error("");
                }
                break;
            case "vcard":
                String uid;
                String appkey;
                // One argument gives a uid with a null appkey, and two give both uid and appkey.
                // Any other count answers "参数错误" and returns without opening anything.
                int length = args.length();
                switch (length) {
                    case 1:
                        uid = args.optString(0);
                        appkey = null;
                        break;
                    case 2:
                        uid = args.optString(0);
                        appkey = args.optString(1);
                        break;
                    default:
                        callbackContext.error("参数错误");
                        return isSuccess;
                }
                Intent intent = new Intent();
                // An explicit component, by class name in the host activity's package, is started
                // without a result, so success is sent as soon as the screen launches.
                intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.activity.VCardActivity"));
                intent.putExtra("uid", uid);
                intent.putExtra("appkey", appkey);
                cordova.getActivity().startActivity(intent);
                callbackContext.success();
                break;
            case "orgMuChoose":
                ArrayList<UserIdentifierInfo> identifiers1 = null;
                if (args != null) {
                    try {
                        // Every argument becomes a pre-selected identifier with no second value. A
                        // failure partway through the loop is logged, and the partly filled list
                        // is still passed on.
                        identifiers1 = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            identifiers1.add(new UserIdentifierInfo(args.optString(i), null));
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                cordova.setActivityResultCallback(this);
                // Opens the chooser for several contacts without direct chat; a null or empty list
                // adds no "jids" extra.
                cordova.startActivityForResult(this, buildContactChooser(true, false, "contactPlugin", identifiers1), FLAG_GET_USER_LIST);
                break;
            case "orgChoose":
                cordova.setActivityResultCallback(this);
                // orgChoose passes isSingle true and no pre-selection.
                cordova.startActivityForResult(this, buildContactChooser(true, true, "contactPlugin", null), FLAG_GET_USER_LIST);
                break;
            case "orgMuChooseNotDel":
                ArrayList<UserIdentifierInfo> identifiers = null;
                if (args != null) {
                    try {
                        identifiers = new ArrayList<UserIdentifierInfo>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            // Works like orgMuChoose, but the identifiers are lower-cased and the
                            // chooser is told the call came from contactPluginNotDel.
                            identifiers.add(new UserIdentifierInfo(args.optString(i).toLowerCase(), null));
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, buildContactChooser(true, false, "contactPluginNotDel", identifiers), FLAG_GET_USER_LIST);
                break;
            //多选部门
            case "departmentChoose":
                // The limit defaults to 20 and comes from the first argument's "limit" key.
                // [{"limit":5}] gives 5, [{}] keeps 20, and [{"limit":0}] answers an error. A
                // non-object first argument throws inside the try, so 20 is used.
                int limit = 20;
                try {
                    if (args.length() > 0) {
                        limit = args.optJSONObject(0).optInt("limit", limit);
                        if (limit <= 0) {
                            mCallbackContext.error("error: limit must > 0");
                            return isSuccess;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                departmentChoose(limit);
                break;
            default:
                isSuccess = super.execute(action, args, callbackContext);
        }

        return isSuccess;
    }

    /**
     * Public entry that opens the department chooser with the given limit; its result reaches
     * onActivityResult under FLAG_DEPART_CHOOSE.
     */
    public void departmentChoose(int limit) {
        Intent intent = buildDepartChooser(limit);
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, intent, FLAG_DEPART_CHOOSE);
    }

    /**
     * Request codes; FLAG_GET_USER_LIST and FLAG_GET_DEPT_LIST share one result branch.
     */
    private static final int FLAG_GET_USER_LIST = 0;
    private static final int FLAG_GET_DEPT_LIST = 1;
    private static final int FLAG_DEPART_CHOOSE = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For non-OK results, only the user-list and department-picker codes answer an error;
        // FLAG_GET_DEPT_LIST then gets no reply.
        if(resultCode ==  Activity.RESULT_OK){
            switch (requestCode) {
                case FLAG_GET_USER_LIST:
                case FLAG_GET_DEPT_LIST:
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject();
                        Bundle bundle = intent.getExtras();
                        // The reply always carries the chooser's boolean under "result". "array"
                        // holds the parsed EXTRA_CHOOSE_USER JSON string when present and an empty
                        // string otherwise, and malformed JSON goes to chooseError.
                        boolean result = intent.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                        if(bundle != null && bundle.containsKey("EXTRA_CHOOSE_USER")){
                            String data = intent.getStringExtra("EXTRA_CHOOSE_USER");
                            jsonObject.put("result", result);
                            jsonObject.put("array", new JSONArray(data));
                        }else{
                            jsonObject.put("result", result);
                            jsonObject.put("array", "");
                        }
                        if(mCallbackContext != null){
                            mCallbackContext.success(jsonObject);
                        }
                    } catch (JSONException e) {
                        MLog.e(e.getLocalizedMessage());
                        chooseError();
                    }
                    break;
                case FLAG_DEPART_CHOOSE:
                    try {
                        String chooseResult = intent.getStringExtra("choose_depart");
                        // The chooser returns departments as a JSON array string. Gson maps it to
                        // OrganizationDepart, read here through the OrganizationNode type, and
                        // each entry becomes {orgId, orgName}.
                        OrganizationDepart[] departs = new Gson().fromJson(chooseResult, OrganizationDepart[].class);
                        if (departs != null && departs.length > 0) {
                            JSONArray array = new JSONArray();
                            for (OrganizationNode node : departs) {
                                JSONObject result = new JSONObject();
                                result.put("orgId", node.getId());
                                result.put("orgName", node.getName());
                                array.put(result);
                            }
                            jsonObject = new JSONObject();
                            jsonObject.put("array", array);
                            jsonObject.put("result", true);
                            mCallbackContext.success(jsonObject);
                            MLog.i("chooseDepart : " + jsonObject.toString());
                        } else {
                            jsonObject = new JSONObject();
                            jsonObject.put("array", new JSONArray());
                            jsonObject.put("result", false);
                            mCallbackContext.error(jsonObject);
                            MLog.i("chooseDepart : empty");
                        }
                    } catch (Exception e) {
                        jsonObject = new JSONObject();
                        // Parse or JSON failures answer a text error that includes the exception
                        // message.
                        mCallbackContext.error("error occurred:" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (requestCode == FLAG_GET_USER_LIST || requestCode == FLAG_DEPART_CHOOSE) {
            chooseError();
        }
    }

    /**
     * Skips the reply when no context has been stored yet.
     */
    private void chooseError() {
        if(mCallbackContext != null){
            mCallbackContext.error("");
        }
    }

    /**
     * @param isChoose, 是否为多选，true 为多选
     * @param isSingle  是否直接单击开聊
     */
    private Intent buildContactChooser(boolean isChoose, boolean isSingle, String from, ArrayList<UserIdentifierInfo> identifiers) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".ContactChooserActivity");
        intent.putExtra("isChoonse", isChoose);//是否多选
        intent.putExtra("isSingle", isSingle);//选择以后直接开聊

        intent.putExtra("actionType", OrganizationActionType.CREATE_GROUP);
        // Every contact chooser opened here uses the CREATE_GROUP action type and cannot be
        // cancelled; "from" and "jids" are added only when given.
        intent.putExtra("cancelAble", false);
        if (from != null) {
            intent.putExtra("from", from);
        }
        if (identifiers != null && !identifiers.isEmpty()) {
            intent.putParcelableArrayListExtra("jids", identifiers);
        }
        return intent;
    }

    private Intent buildDepartChooser(int limit) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".DepartChooseActivity");
        // The department chooser gets the limit checked in execute, which is 20 unless the page
        // overrides it.
        intent.putExtra("limit", limit);
        return intent;
    }
}

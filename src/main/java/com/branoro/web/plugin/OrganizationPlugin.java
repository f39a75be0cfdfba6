/*
 * Cordova plugin that gives the web layer access to department data. execute handles two actions.
 * "chooseDepart" starts a chooser activity for result and answers later, from onActivityResult,
 * through the saved callback. "fetchDepart" answers at once with a department read through
 * OrganizationDepartDao. Both paths use Gson to serialize maps that hold the department under
 * "chooseDepart", plus optional "children" and "users" entries. The flags and departId are shared
 * between calls, and chooseDepart copies the flags so that the later result uses the values from
 * the call that opened the chooser.
 */
package com.branoro.web.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.model.OrganizationDepart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Organization 组织架构
 */
public class OrganizationPlugin extends CordovaPlugin {

    /**
     * Request code given to startActivityForResult and checked again in onActivityResult to route
     * the chooser's answer.
     */
    private static final int ACTIVITY_RESULT_CHOOSE_DEPART = 1;

    /**
     * These fields persist across calls: withChild and withUser as used by chooseDepart are copied
     * and read later in onActivityResult. A fetchDepart call without parameters reuses the last departId.
     */
    private int limit=1;
    private boolean withChild=false;
    private boolean withUser=false;
    private String departId="";
    private CallbackContext mCallbackContext;
    private boolean chooseWithChild=false;
    private boolean chooseWithUser=false;

    public OrganizationPlugin() {
    }


    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        switch (action){
            case "chooseDepart":{
                // Kept so onActivityResult can answer the chooseDepart call.
                mCallbackContext = callbackContext;
                // Reset on every chooseDepart call so a limit from an earlier call is never
                // reused; with empty data the chooser opens with a limit of 1.
                limit = 1;
                if (data.length() > 0) {
                    JSONObject params;
                    try {
                        // If the first argument is not a JSON object, optJSONObject returns null
                        // and the next call throws; the catch below swallows it, leaving limit at
                        // 1 and the flags as they were.
                        params = data.optJSONObject(0);
                        // optInt yields 0 for a missing key, which the check below raises to 1;
                        // for example a missing key or -3 both become 1, while 5 stays 5.
                        limit = params.optInt("limit");
                        if(limit<=0){
                            limit = 1;
                        }
                        withChild = params.optBoolean("withChild");
                        withUser = params.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Copied now because a fetchDepart call made while the chooser is open rewrites
                // withChild and withUser before onActivityResult runs.
                chooseWithChild = withChild;
                chooseWithUser = withUser;
                cordova.setActivityResultCallback(this);
                Intent intent = buildDepartChooser(limit);
                // execute returns true without answering; the callback is completed only when the
                // chooser's result arrives in onActivityResult.
                cordova.startActivityForResult(this, intent, ACTIVITY_RESULT_CHOOSE_DEPART );
                break;
            }
            case "fetchDepart":{
                if (data.length() > 0) {
                    JSONObject params;
                    try {
                        params = data.optJSONObject(0);
                        // optString gives an empty string for a missing key, which fetchDepart
                        // rejects and which then reaches the error callback below.
                        departId = params.optString("departId");
                        withChild = params.optBoolean("withChild");
                        withUser = params.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cordova.setActivityResultCallback(this);
                try {
                    // Any exception from fetchDepart, including an empty or unknown id, is sent as
                    // callbackContext.error with the exception message.
                    callbackContext.success(fetchDepart(departId, withChild, withUser));
                }catch (Exception e){
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                break;
            }
            default:{
                // Other actions go to CordovaPlugin.execute, whose result is returned unchanged.
                return super.execute(action,data,callbackContext);
            }
        }
        return true;
    }



    /**
     * Builds an implicit intent whose action is the app's package name followed by
     * ".DepartChooseActivity"; the selection limit travels as the "limit" extra.
     */
    private Intent buildDepartChooser(int limit){
        Intent intent = new Intent(cordova.getActivity().getPackageName()+".DepartChooseActivity");
        intent.putExtra("limit",limit);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK delivers departments. A cancelled chooser answers with an error.
        if(resultCode == cordova.getActivity().RESULT_OK){
            switch (requestCode){
                case ACTIVITY_RESULT_CHOOSE_DEPART: {
                    Gson gson = new Gson();
                    // The chooser returns its selection as a JSON array string under
                    // "choose_depart"; Gson gives null for a null string, which leads to the "no
                    // choose" branch.
                    String resultStr = intent.getStringExtra("choose_depart");
                    OrganizationDepart[] chooseDepart = gson.fromJson(resultStr, OrganizationDepart[].class);
                    if(chooseDepart!=null && chooseDepart.length >0){
                        try {
                            List<Map<String, Object>> list = new ArrayList<>();
                            // Each chosen department becomes its own map, so the callback receives
                            // a JSON array with one object per selection, in the chooser's order.
                            for (OrganizationDepart organizationDepart : chooseDepart) {
                                Map<String, Object> map = fillDepart(organizationDepart, chooseWithChild, chooseWithUser);
                                list.add(map);
                            }
                            String departInfoJson = gson.toJson(list);
                            mCallbackContext.success(departInfoJson);
                            MLog.i("chooseDepart : " + departInfoJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCallbackContext.error(e.getMessage());
                        }

                    }else {
                        mCallbackContext.error("no choose");
                    }
                    break;
                }
            }
        } else if (requestCode == ACTIVITY_RESULT_CHOOSE_DEPART && mCallbackContext != null) {
            mCallbackContext.error("no choose");
        }
    }

    /**
     * Runs the extra queries only for the flags passed in; with both false the map holds just the
     * chosen department.
     */
    private Map<String, Object> fillDepart(OrganizationDepart choose, boolean withChild, boolean withUser) throws Exception {
        Map<String, Object> wrap = new HashMap<>();
        wrap.put("chooseDepart", choose);
        if (withChild) {
            wrap.put("children", OrganizationDepartDao.getInstance().queryChildrenDepart2(choose));
        }
        if (withUser) {
            wrap.put("users", OrganizationDepartDao.getInstance().queryDepartmentUsers(choose));
        }
        return wrap;
    }

    /**
     * Unlike fillDepart, first loads the department by id, then returns the map already serialized
     * as a JSON object string.
     */
    private String fetchDepart(String departId, boolean withChild, boolean withUser) throws Exception {
        if (TextUtils.isEmpty(departId)) {
            throw new RuntimeException("departId is null");
        }
        Map<String, Object> wrap = new HashMap<>();
        OrganizationDepartDao departDao = OrganizationDepartDao.getInstance();
        OrganizationDepart choose = departDao.queryForId(departId);
        // An id with no stored department throws, and execute turns that into an error callback
        // with "depart not exist".
        if (choose == null) {
            throw new RuntimeException("depart not exist");
        }

        wrap.put("chooseDepart", choose);
        if (withChild) {
            wrap.put("children", OrganizationDepartDao.getInstance().queryChildrenDepart2(choose));
        }
        if (withUser) {
            wrap.put("users", OrganizationDepartDao.getInstance().queryDepartmentUsers(choose));
        }
        Gson gson = new Gson();
        String departInfoJson = gson.toJson(wrap);
        MLog.i("chooseDepart : " + departInfoJson);
        return departInfoJson;
    }
}

/*
 * Serves two JavaScript actions: "getBase64s" reads every path or URI string in the argument array
 * and returns their Base64 encodings under the key "base64", and "showFeedback" starts an activity
 * by an action string built from the package name. readFile does the reading: it treats each
 * string as both a File and a Uri, rejects it by a scheme-dependent check, then reads bytes from
 * the file system or the content resolver.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.branoro.common.sdk.util.URL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaSalePlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return Whether the action was handled.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // result stays true unless the callback is missing, the action is empty or the action is
        // unknown; "getBase64s" with null args still returns true but never answers the callback.
        boolean result = true;
        if (callbackContext != null && !TextUtils.isEmpty(action)) {
            if (action.equals("getBase64s")) {
                if (args != null) {
                    JSONObject json = new JSONObject();
                    try {
                        // getBase64s stops at the first entry that fails, so an IOException sends
                        // only the error message and no partial array.
                        json.put("base64", getBase64s(args));
                        callbackContext.success(json);
                    } catch (IOException e) {
                        callbackContext.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("showFeedback")) {
                // The intent carries only an action string, package name plus ".FeedbackActiviy",
                // and this action never answers the callback.
                Intent startIntent = new Intent(cordova.getActivity().getPackageName() + ".FeedbackActiviy");
                cordova.getActivity().startActivity(startIntent);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Element i of the result is the Base64 text of entry i; optString turns a missing entry into
     * "" and a non-string value into its string form.
     */
    private JSONArray getBase64s(JSONArray urlArray) throws IOException {
        int length = urlArray.length();
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            String url = urlArray.optString(i);
            String result = readFile(cordova.getActivity(), url);
            resultArray.put(result);
        }
        return resultArray;
    }

    private static String readFile(Context context, String filePath) throws IOException {
        byte[] buffer = null;
        File file = new File(filePath);
        Uri uri = Uri.parse(filePath);
        // A plain file path has no authority, and String.valueOf turns that null into the text
        // "null", which is then looked up like any authority.
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(String.valueOf(uri.getAuthority()), 0);
        // For a content URI this throws when the authority resolves to a provider of this app's
        // own package; for anything else it throws unless the canonical path lies strictly inside
        // URL.WWW_PATH. The appended separator makes the prefix test exact: with WWW_PATH
        // "/a/www", "/a/www/x" passes but "/a/www2/x" is rejected.
        if ("content".equals(uri.getScheme()) ? provider != null && context.getPackageName().equals(provider.packageName)
                : !file.getCanonicalPath().startsWith(new File(URL.WWW_PATH).getCanonicalPath() + File.separator)) {
            throw new FileNotFoundException(filePath);
        }
        // A content URI string never names an existing file, so it always takes this
        // content-resolver branch.
        if(!file.exists()){
            InputStream inStream = context.getContentResolver().openInputStream(uri);

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reading in 8192-byte chunks until read returns -1 means the stream's length need
                // not be known beforehand.
                byte[] chunk = new byte[8192];
                int n;
                while ((n = inStream.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
                buffer = out.toByteArray();
            } finally {
                inStream.close();
            }
        }else{
            FileInputStream fis = new FileInputStream(file);
            try {
                // The buffer is sized from file.length() cast to int.
                buffer = new byte[(int) file.length()];
                fis.read(buffer);
            } finally {
                fis.close();
            }
        }
        // NO_WRAP yields one line with no inserted newlines.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
}

package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.web.IPlugin;
import com.branoro.web.WebAidlManger;
import com.branoro.wrap.R;

import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaBarcodePlugin extends CordovaPlugin {
    private final static int FLAG_SCAN = 1;
    CallbackContext mCallbackContext;
    /**
     * True from the moment a "scan" call is accepted until onActivityResult runs or the camera
     * permission is refused. While it is true, another "scan" call falls through to return false.
     */
    public AtomicBoolean flag = new AtomicBoolean();

    /**
     * @param action          The action to execute.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return whether the action was handled
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        final Context context = cordova.getActivity().getBaseContext();
        if (args.optInt(0) == FLAG_SCAN) {
        }

        if (action.equals("scan") && flag.compareAndSet(false, true)) {
            // Kept for onActivityResult, so the scan result goes to the caller that started the scan.
            mCallbackContext = callbackContext;

            RxPermissionsUtils.request(context, Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                                flag.set(false);
                                callbackContext.error(context.getString(R.string.tips_plugin_barcode_fail));
                                return;
                            }
                            // The action name is built from the package name, e.g. package "a.b"
                            // gives "a.b.CaptureActivity".
                            Intent intent = new Intent(context.getPackageName() + ".CaptureActivity");
                            intent.putExtra("from", "1");
                            cordova.startActivityForResult(MideaBarcodePlugin.this, intent, FLAG_SCAN);
                            flag.set(true);
                        }
                    });




        } else if (action.equals("getScanExtra")) {
            try {
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                // The extras are cleared after being sent, so each value is delivered once. A
                // RemoteException is only logged and no callback is made.
                callbackContext.success(iPlugin.getScanExtras());
                iPlugin.setScanExtras(null);
            } catch (RemoteException e) {
                MLog.e(e);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the scan request yields {text, format}. A cancel or another
        // request code reports the failure string instead.
        if (requestCode == FLAG_SCAN && resultCode == Activity.RESULT_OK) {
            String text = data.getStringExtra("SCAN_RESULT");
            String type = data.getStringExtra("SCAN_RESULT_TYPE");
            try {
                JSONObject js = new JSONObject();
                js.put("text", text);
                js.put("format", type);
                if (mCallbackContext != null) {
                    mCallbackContext.success(js);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mCallbackContext != null) {
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
            }
        }
        flag.set(false);
    }
}

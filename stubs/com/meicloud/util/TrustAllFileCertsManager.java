// Stand-in for com.meicloud.util.TrustAllFileCertsManager (meicloud common library, not served):
// opens a link the login page offers. Here it hands the URL to whatever views it; no certificate
// checks are turned off.
package com.meicloud.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class TrustAllFileCertsManager {

    public static void open(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("TrustAllFileCerts", "can't open " + url, e);
        }
    }
}

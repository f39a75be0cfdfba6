// Stand-in for the patched cordova-android org.apache.cordova.CordovaInterface: what a plugin may ask of the screen
// that hosts it (its activity, starting an activity for a result, host messages).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    /** Starts an activity whose result goes to command.onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Names the plugin that receives the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** The activity that shows the web page (the fork's name for the host activity). */
    Activity getWebActivity();

    /** A message posted through the plugin manager that no plugin answered. */
    Object onMessage(String id, Object data);
}

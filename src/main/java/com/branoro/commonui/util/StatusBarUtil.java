/*
 * Colours the status bar on Lollipop and later and does nothing below it; updateStateBar is
 * setColor with no darkening.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Colours the status bar. */
public class StatusBarUtil {

    /** Sets the status bar to color darkened by alpha (0 = the colour as it is, 255 = black). */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        // The status bar colour is only drawn when the window draws system bar backgrounds and the
        // status bar isn't translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, alpha));
    }

    public static void updateStateBar(int color, Activity activity) {
        setColor(activity, color, 0);
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) return color;
        // Example: red 200 with alpha 51 gives a = 0.8, so 160; the result is always fully opaque.
        float a = 1 - alpha / 255f;
        return Color.argb(255, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
    }
}

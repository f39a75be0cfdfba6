// Stand-in for DoodleScheduling android-material-chips' util.Common: e-mail address check.
package com.doodle.android.chips.util;

import android.util.Patterns;

public class Common {

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}

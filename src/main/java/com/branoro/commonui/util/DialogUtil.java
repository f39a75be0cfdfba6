/*
 * Builds the shared UI pieces: a translucent loading dialog, a centred custom toast, and a
 * fixed-size radial progress dialog. The two dialog builders only create their dialogs and leave
 * show() to the caller. showCommonToast shows its toast at once and also returns it.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.R;
import com.branoro.commonui.widget.RadialProgressWidget;

public class DialogUtil {

    /**
     * 根据layout 资源文件生成一个dialog
     *
     * @param activity
     * @return
     */
    public static Dialog showDialog(Activity activity) {
        // A null activity yields null instead of failing at getLayoutInflater; BaseFragment checks
        // for this null before showing.
        if (activity != null)
            return showDialog(activity, null);
        return null;
    }

    /**
     * 根据layout 资源文件生成一个dialog
     *
     * @param activity
     * @return
     */
    public static Dialog showDialog(Activity activity, String ssid) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View loadView = inflater.inflate(R.layout.view_loading_dialog, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are given in dp and converted to pixels for the device density: 22 at the
        // sides and 10 at the top and bottom around loading_layout_ll.
        int marginTop = ScreenUtil.dip2px(activity, 10);
        int marginLeft = ScreenUtil.dip2px(activity, 22);
        int marginRight = ScreenUtil.dip2px(activity, 22);
        int marginBottom = ScreenUtil.dip2px(activity, 10);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        View layout = loadView.findViewById(R.id.loading_layout_ll);
        layout.setLayoutParams(layoutParams);
        TextView textView = (TextView) loadView.findViewById(R.id.dialog_text);
        if (!TextUtils.isEmpty(ssid)) {
            textView.setText(ssid);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.loading_dialog);
        builder.setTitle((CharSequence) null);
        builder.setView(loadView);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // An alpha of 0.9 draws the whole dialog window at 90% opacity.
        lp.alpha = 0.9f;
        window.setAttributes(lp);

        return dialog;
    }

    public static Toast showCommonToast(final Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.view_toast, null);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // setView replaces the toast's default view, so the text must be set again on the custom
        // TextView below, or the message would not appear.
        toast.setView(layout);
        TextView textView = (TextView) layout.findViewById(R.id.view_toast_text);
        textView.setText(msg);
        toast.show();
        return toast;
    }

    public static Toast showCommonToast(final Context context, int msgId) {
        // An unknown resource id makes getString throw Resources.NotFoundException.
        String msg = context.getString(msgId);
        return showCommonToast(context, msg);
    }

    public static Dialog showRadialProgressDialog(final Activity activity, String msg) {
        Dialog dialog = new Dialog(activity, R.style.common_dialog);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.view_common_radial_progress, null);

        RadialProgressWidget progressView = (RadialProgressWidget) layout.findViewById(R.id.radial_view);
        progressView.setSecondaryText(msg);
        // Starts at zero, and touch is disabled so the user cannot drag the value.
        progressView.setCurrentValue(0);
        progressView.setTouchEnabled(false);

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 100 dp converted to pixels, for example 200 px at density 2.0, is used for both width
        // and height, giving a square window.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                100, activity.getResources().getDisplayMetrics());
        window.setGravity(Gravity.CENTER);
        attributes.width = attributes.height = width;
        window.setAttributes(attributes);
        return dialog;
    }

}

/*
 * Provides shared phone-related UI actions: fetching a drawable from a URL, showing action sheets
 * that dial, message, copy or save a number, and launching the messaging and clipboard system
 * services. A single instance, created on first use from the application context, holds that
 * context for toasts, string lookups and activity starts. Each action sheet keeps a list of button
 * labels and a parallel list of numbers or ids, so the index the sheet reports on a tap selects
 * the action. Activities are started from the application context, so each intent carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.branoro.bean;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.events.VcardContactEvent;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ArrayUtil;
import com.branoro.widget.ActionSheet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemBean {

    /**
     * String ids of the actions that showCall keeps only when
     * UserAppAccessBean.hasMeixinPhoneAccess() is true. ArrayUtil.contain tests each requested id
     * against this array.
     */
    private static final Integer[] actionIds = new Integer[]{
            R.string.number_action_meixin_call,
            R.string.number_action_special_call,
            R.string.number_action_network_call,
    };

    private Context context;

    private SystemBean(Context context) {
        this.context = context;
    }

    private static SystemBean instance;

    /**
     * Created on the first call and reused afterwards. Its context is the application context, not
     * an activity.
     */
    public static SystemBean getInstance() {
        if (instance == null) {
            instance = new SystemBean(ConnectApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Opens the URL and decodes the stream into a Drawable on the calling thread, so the call
     * blocks until the download ends. If any step throws, the exception is printed and null is
     * returned. The stream is closed whenever it was opened.
     */
    public Drawable downloadUrl(String urlUser) {
        Drawable drawable = null;
        InputStream in = null;
        try {
            try {
                in = new URL(urlUser).openStream();
                drawable = Drawable.createFromStream(in, "image.jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * 跳转至拨号界面
     */
    public void goToCall(FragmentActivity fragmentActivity, String phone1, String phone2) {

        // A null activity leaves no fragment manager for the sheet, so the call does nothing, not
        // even the empty-number toast.
        if (fragmentActivity != null) {
            final List<String> toDial = new ArrayList<String>();
            if (!TextUtils.isEmpty(phone1)) {
                toDial.add(phone1);
            }
            if (!TextUtils.isEmpty(phone2)) {
                toDial.add(phone2);
            }
            // Empty or null numbers are skipped, so the list holds zero, one or two entries in the
            // order phone1, phone2. With none, only a toast is shown.
            if (toDial.size() == 0) {
                Toast.makeText(context, R.string.tips_phone_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The array form feeds both the sheet's button titles and the click handler, which
            // maps the tapped index straight into it. For example, with phone1 empty and phone2
            // "555", index 0 passes "555" to AppUtil.doCallAction.
            final String[] numbers = new String[toDial.size()];
            for (int i = 0; i < toDial.size(); i++) {
                numbers[i] = toDial.get(i);
            }

            // Two icons are always supplied, whatever the number of buttons.
            final ArrayList<Integer> ids = new ArrayList<Integer>();

            ids.add(R.drawable.cell_phone);
            ids.add(R.drawable.home_call);


            ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                    AppUtil.doCallAction(numbers[index], context);
                }
            };
            ActionSheet actionSheet = ActionSheet.newBuilder(context, fragmentActivity.getSupportFragmentManager())
                    .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                    .setOtherButtonTitles(numbers)
                    .setOtherButtonIcons(ids)
                    .setCancelableOnTouchOutside(true)
                    .setListener(listener)
                    .build();
            actionSheet.show();
        }
    }

    /**
     * Same as the five-argument form with an empty forward text, so the message-forward action
     * opens the messaging screen with an empty body.
     */
    public void showCall(FragmentActivity fragmentActivity, final String number, String netNumber, @NonNull int resIds[]) {
        showCall(fragmentActivity, number,"",  netNumber, resIds);
    }

    /**
     * @param netNumber 网络电话
     */
    public void showCall(FragmentActivity fragmentActivity, final String number, final String text, String netNumber, @NonNull int resIds[]) {
        // An empty or null number shows nothing.
        if (!TextUtils.isEmpty(number)) {
            boolean hasMeixinPhoneAccess = UserAppAccessBean.getInstance().hasMeixinPhoneAccess();
            // actionIdList and actions grow together, so position i in both lists refers to the
            // same button.
            final List<Integer> actionIdList = new ArrayList<>(resIds.length);
            final List<String> actions = new ArrayList<>(resIds.length);
            for (int i = 0; i < resIds.length; i++) {
                // Without the phone-access privilege, ids listed in actionIds are dropped. For
                // example, resIds {sms, special call, copy} becomes {sms, copy}, and tapping the
                // second button then resolves to copy.
                if (hasMeixinPhoneAccess || !ArrayUtil.contain(SystemBean.actionIds, resIds[i])) {
                    actionIdList.add(resIds[i]);
                    actions.add(context.getResources().getString(resIds[i]));
                }
            }

            if (fragmentActivity != null) {
                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                        // Maps the tapped position back to the string resource id kept for it. The
                        // switch works on these ids, not on the button text.
                        switch (actionIdList.get(index)) {
                            case R.string.number_action_sms:
                                sendSms(number, "");
                                break;
                            case R.string.number_action_local_call:
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                Uri uri = Uri.parse("tel:" + number);
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                break;
                            // Hyphens are removed before the dedicated-line call, so "010-8888" is
                            // passed as "0108888".
                            case R.string.number_action_special_call:
                                //专线
                                CallBean.getInstance().telCall(number.replace("-", ""), "");
                                break;
                            // Sends the text argument, not the number, as a message body with no
                            // recipient.
                            case R.string.number_action_message_forward:
                                sendSms(text);
                                break;
                            // Copies through the sheet's context rather than the stored one.
                            case R.string.number_action_copy_number:
                                //复制
                                copy(actionSheet.getContext(), number);
                                break;
                            // The network call uses netNumber, not the number shown in the title.
                            case R.string.number_action_network_call:
                                //网络电话
                                CallBean.getInstance().call(netNumber);
                                break;
                            // Only posts an event; whoever subscribes to VcardContactEvent does
                            // the saving.
                            case R.string.number_action_save_number:
                                //保存到通讯录
                                EventBus.getDefault().post(new VcardContactEvent());
                                break;
                            // Any id without a case of its own falls back to an SMS to the number.
                            default:
                                sendSms(number, "");
                                break;
                        }
                    }
                };
                // The title string is formatted with the number as its argument. The buttons show
                // the filtered labels in resIds order.
                ActionSheet actionSheet = ActionSheet.newBuilder(fragmentActivity, fragmentActivity.getSupportFragmentManager())
                        .setTitle(fragmentActivity.getString(R.string.number_action_title, number))
                        .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                        .setOtherButtonTitles(actions.toArray(new String[0]))
                        .setOtherButtonTextColor(0xFF666666)
                        .setCancelableOnTouchOutside(true)
                        .setListener(listener)
                        .build();
                actionSheet.show();
            }
        }
    }

    /**
     * Does nothing when PhoneNumberUtils.isGlobalPhoneNumber rejects the number, for instance an
     * empty string. Otherwise it opens the messaging app addressed to the number, with the subject
     * prefilled as the body.
     */
    public void sendSms(String number, String subject) {
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", subject);
            // Needed because the stored context is the application context, which cannot start an
            // activity outside a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the messaging app with the body prefilled and no recipient, selected by MIME type
     * rather than by an smsto URI. Unlike the two-argument form, it runs no check before starting.
     */
    public void sendSms(String text) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", text);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts the content on the system clipboard as plain text with no label, replacing the current
     * primary clip. Uses the context passed in, not the stored one.
     */
    public void copy(Context context, String content) {
        //使用ClipboardManager来复制
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText(null, content);
        myClipboard.setPrimaryClip(myClip);
    }
}

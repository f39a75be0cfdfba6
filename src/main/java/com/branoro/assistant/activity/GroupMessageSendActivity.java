/*
 * Composes one group message and hands it off through the EventBus. The recipients come either
 * from history extras, with names joined by 、, or from a uid JSON list whose names are looked up
 * through the application. On the send menu action, the text is checked for emptiness and for an
 * emoji limit. A MessageInfo with the time, text, recipient uids and names is then posted, and the
 * screen finishes. GroupMessageAssistantActivity.onEvent receives it and stores it.
 */
package com.branoro.assistant.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.assistant.R;
import com.branoro.assistant.R2;
import com.branoro.assistant.message.MessageInfo;
import com.branoro.assistant.rest.result.SupplierResult;
import com.branoro.commonui.activity.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupMessageSendActivity extends BaseActivity {
    private static final int WORD_COUNT_MAX = 500;
    private static final int MAX_TIME_RECORD = 59000;
    /**
     * Upper bound on the DynamicDrawableSpan count, which collectToSend treats as the emoji count.
     */
    private static final int EMOJI_COUNT_MAX = 20;
    /**
     * Intent extra keys shared with callers. GroupMessageAssistantActivity sets EXTRA_UID_LIST and
     * EXTRA_FROM.
     */
    public static final String EXTRA_FROM = "isFromHistory";
    public static final String EXTRA_UID_LIST = "uids";
    public static final String EXTRA_HISTORY_NAME_LIST = "historyNames";
    public static final String EXTRA_HISTORY_UID_LIST = "historyUids";

    @BindView(R2.id.tv_names)
    TextView namesText;
    String uidJson;
    String historyNames;
    String historyUids;
    boolean isFromHistory;

    @BindView(R2.id.edit_input_text)
    EditText editInputText;
    private SupplierResult supplierResult;
    @BindView(R2.id.tv_num)
    TextView tv_num;

    @BindString(R2.string.tip_emoji_too_long)
    String tipEmojiToolong;
    @BindString(R2.string.tip_chat_word_too_long)
    String tipChatWordToolong;

    long lastChatTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_send);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.group_assistant_content));
        uidJson = getIntent().getStringExtra(EXTRA_UID_LIST);
        isFromHistory = getIntent().getBooleanExtra(EXTRA_FROM, false);
        historyUids = getIntent().getStringExtra(EXTRA_HISTORY_UID_LIST);
        historyNames = getIntent().getStringExtra(EXTRA_HISTORY_NAME_LIST);
        // The history path is taken only when the flag is set and names are present. Otherwise
        // uidJson must hold a list that Gson can parse for getOrganizationUser.
        if (isFromHistory && !TextUtils.isEmpty(historyNames)) {
            namesText.setText(historyNames);
            // The count is the number of 、-separated parts, e.g. "A、B、C" gives 3.
            String[] receiverArr = historyNames.split("、");
            tv_num.setText(getString(R.string.group_assistant_receiver_count, receiverArr.length));
        } else {
            getOrganizationUser();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            collectToSend();
        }
        return super.onOptionsItemSelected(item);
    }

    // 助手群发对象列表
    private void getOrganizationUser() {
        // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SupplierResult.Data objects.
        Type listType = new TypeToken<ArrayList<SupplierResult.Data>>() {
        }.getType();
        ArrayList<SupplierResult.Data> data = new Gson().fromJson(uidJson, listType);
        for (int i = 0; i < data.size(); i++) {
            // Names are filled from the application's nickname lookup by uid, replacing any name
            // given in the JSON.
            data.get(i).setName(application.getNickName(data.get(i).getUid()));
        }
        supplierResult = new SupplierResult();
        supplierResult.setResult(data);
        if (supplierResult != null) {
            ArrayList<SupplierResult.Data> dataList = supplierResult.getResult();
            String personName = "";
            if (dataList != null) {
                int len = dataList.size();
                // Joins names with 、 and leaves no trailing separator. Names A, B and C give
                // "A、B、C", the format the history branch splits.
                for (int i = 0; i < len; i++) {
                    String name = dataList.get(i).getName();
                    if (i == len - 1) {
                        personName = personName + name;
                    } else {
                        personName = personName + name + "、";
                    }
                }
            }
            namesText.setText(personName);
            tv_num.setText(getString(R.string.group_assistant_receiver_count, supplierResult.getResult().size()));
        }
    }

    private void collectToSend() {
        Editable sourceB = editInputText.getText();
        // Each image span in the editable counts as one emoji.
        DynamicDrawableSpan[] spans = sourceB.getSpans(0, sourceB.length(), DynamicDrawableSpan.class);
        if (sourceB.length() <= 0) {
            Toast.makeText(this, R.string.assistant_content_cannot_empty, Toast.LENGTH_SHORT).show();
        } else if (spans.length > EMOJI_COUNT_MAX) {
            String emojiMax = String.format(tipEmojiToolong, EMOJI_COUNT_MAX);
            Toast.makeText(this, emojiMax, Toast.LENGTH_SHORT).show();
        } else {
            // 发送
            if (supplierResult != null) {
                sendMessage(uidJson);
            } else if (historyUids != null && historyUids.length() > 0) {
                sendMessage(historyUids);
            }
            editInputText.setText("");
        }
    }

    /**
     * MessageInfo fields: content holds the trimmed text (what ChatBean sends), time holds the send
     * time in milliseconds, sender holds the uid JSON and title holds the displayed names.
     * GroupMessageAssistantActivity.onEvent depends on this mapping.
     */
    private void sendMessage(String identifierJson) {
        // The time is a millisecond epoch string, matching the text column it is stored in.
        String sendTime = String.valueOf(System.currentTimeMillis());
        String names = namesText.getText().toString().trim();
        String content = editInputText.getText().toString().trim();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTime(sendTime);
        messageInfo.setSender(identifierJson);
        messageInfo.setTitle(names);
        messageInfo.setContent(content);
        // Posting happens before finish, and delivery goes through the default bus rather than
        // through this activity.
        EventBus.getDefault().post(messageInfo);
        finish();
    }
}

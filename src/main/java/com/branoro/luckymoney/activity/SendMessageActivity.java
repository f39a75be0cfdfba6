/*
 * Lets the user type a short message and hands it back to the calling activity. Send trims the
 * text and ignores it when empty. Text longer than 30 characters is rejected with a toast.
 * Otherwise it sets RESULT_OK with the text under the "message" extra, then closes. Tapping the
 * surrounding layout closes the screen without setting a result itself.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.luckymoney.R;

public class SendMessageActivity extends FragmentActivity {

    @BindView(R.id.message_content)
    EditText message_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_send_message);
        ButterKnife.bind(this);
        StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
    }

    @OnClick(R.id.message_send)
    void clickSend() {
        String mes = message_content.getText().toString().trim();
        if (TextUtils.isEmpty(mes)) {
            return;
        }
        // Length is checked after trimming, so a 30-character message padded with spaces is still
        // accepted.
        if (mes.length() > 30) {
            Toast.makeText(this, getString(R.string.lm_error_maxstr30), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("message", mes));
        clickMessage();
    }

    @OnClick(R.id.message_layout)
    void clickMessage() {
        finish();
        overridePendingTransition(0, 0);
    }
}

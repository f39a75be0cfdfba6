/*
 * Builds a setup screen with a toolbar, an address field, IMAP and POP3 tabs, and a frame that
 * holds the current server-settings page. Picking a tab replaces the page with a new IMAPFragment
 * or POPFragment seeded with the current address, so values typed on the other page are not
 * carried over. Each edit to the address copies the trimmed address into the page's account and
 * user-name fields. next checks the address, both ports and both server names. It then sends the
 * address, password and a JSON MailConfig to AccountValidateActivity and closes this screen.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melletix.k9.R;
import com.melletix.k9.fragment.IMAPFragment;
import com.melletix.k9.fragment.POPFragment;
import com.melletix.k9.midea.AccountValidateActivity;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.melletix.k9.midea.StatusBarCompat;

/**
 * Sets up a mail account by hand when the platform gives no mail config: the address, IMAP or POP3,
 * and the servers on the IMAP/POP page. "下一步" hands them to AccountValidateActivity as a mail config,
 * which checks them against the servers and saves the account.
 */
public class AccountSetupBasics extends AppCompatActivity {
    private static final int CONTAINER_ID = 0x0b0c0002;

    private EditText mEmail;
    private TextView mImapTab;
    private TextView mPopTab;
    /**
     * Either "imap" or "pop3", set by showPage and passed to MailConfig as the protocol. The
     * default matches the page that onCreate opens first.
     */
    private String mProtocol = "imap";
    /**
     * The page shown now. showAddress checks both it and its view for null before writing.
     */
    private Fragment mServerPage;

    public static void actionNewAccount(Context context) {
        context.startActivity(new Intent(context, AccountSetupBasics.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(getResources().getColor(R.color.toolBarColor));
        TextView back = barButton("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = barButton("设置邮箱");
        title.setGravity(Gravity.CENTER);
        TextView next = barButton("下一步");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next);
        root.addView(bar);

        mEmail = new EditText(this);
        mEmail.setHint("邮箱地址");
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Only afterTextChanged does anything, so the fields on the page follow the address after
        // each edit.
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showAddress();
            }
        });
        root.addView(mEmail);
        LinearLayout tabs = new LinearLayout(this);
        mImapTab = tab("IMAP", "imap");
        mPopTab = tab("POP3", "pop3");
        tabs.addView(mImapTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(mPopTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after setContentView, because replacing a fragment needs the container with
        // CONTAINER_ID to be in the activity's layout.
        showPage("imap");
    }

    private TextView barButton(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(24, 28, 24, 28);
        return view;
    }

    private TextView tab(String text, final String protocol) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(protocol);
            }
        });
        return view;
    }

    private void showPage(String protocol) {
        mProtocol = protocol;
        mImapTab.setTextColor("imap".equals(protocol) ? Color.parseColor("#2D8CF0") : Color.GRAY);
        mPopTab.setTextColor("pop3".equals(protocol) ? Color.parseColor("#2D8CF0") : Color.GRAY);
        String email = mEmail.getText().toString();
        mServerPage = "imap".equals(protocol) ? IMAPFragment.newInstance(protocol, email, "")
                : POPFragment.newInstance(protocol, email, "");
        // commitNow replaces the page synchronously, so mServerPage is the attached page when
        // showAddress runs next.
        getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, mServerPage).commitNow();
        showAddress();
    }

    /** The address is the account and the user name of both servers. */
    private void showAddress() {
        View page = mServerPage == null ? null : mServerPage.getView();
        if (page != null) {
            String email = mEmail.getText().toString().trim();
            ((TextView) page.findViewById(R.id.mail_account)).setText(email);
            ((TextView) page.findViewById(R.id.mail_receive_username)).setText(email);
            ((TextView) page.findViewById(R.id.mail_send_username)).setText(email);
        }
    }

    /**
     * Reads the trimmed text of the TextView with the given id on the page.
     */
    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString().trim();
    }

    private void next() {
        View page = mServerPage.getView();
        String email = mEmail.getText().toString().trim();
        String receivePort = text(page, R.id.mail_receive_port);
        String sendPort = text(page, R.id.mail_send_port);
        // The address is checked first, so an invalid address shows its own message even when the
        // server fields are also empty.
        if (!email.matches(AccountValidateActivity.REGEX_EMAIL)) {
            Toast.makeText(this, R.string.mail_invalid_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each port must be only digits: "993" passes, while "" and "99a" fail. No range is
        // checked, so "99999" passes. Server names must not be empty after trimming.
        if (!receivePort.matches("\\d+") || !sendPort.matches("\\d+")
                || text(page, R.id.mail_receive_server).isEmpty() || text(page, R.id.mail_send_server).isEmpty()) {
            Toast.makeText(this, "请填写服务器和端口", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each SSL checkbox maps to "SSL" when checked and "NONE" otherwise. Server names and
        // ports are passed trimmed.
        MailConfig config = new MailConfig(mProtocol,
                text(page, R.id.mail_receive_server), receivePort,
                ((CheckBox) page.findViewById(R.id.mail_receive_ssl)).isChecked() ? "SSL" : "NONE",
                text(page, R.id.mail_send_server), sendPort,
                ((CheckBox) page.findViewById(R.id.mail_send_ssl)).isChecked() ? "SSL" : "NONE");
        Intent intent = new Intent(this, AccountValidateActivity.class);
        intent.putExtra("username", email);
        // The password comes from the receive password field and, unlike the other fields, is not
        // trimmed.
        intent.putExtra("password", ((EditText) page.findViewById(R.id.mail_receive_password)).getText().toString());
        // Gson turns the config into a JSON string so it can travel as a string extra.
        intent.putExtra("mail_config", new Gson().toJson(config));
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the validation screen
        // does not return here.
        finish();
    }
}

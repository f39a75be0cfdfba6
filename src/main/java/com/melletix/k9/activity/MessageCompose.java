/*
 * Builds a compose form in code, without a layout resource: a coloured bar with cancel, title and
 * send, then a scrolling form with sender, To, Cc, subject, body and an attachment picker.
 * onCreate first checks the default account; without a valid one it forwards the caller's
 * "username" and "mail_config" extras to WelcomeActivity and finishes before any view exists. send
 * parses To and Cc, disables the send button and hands everything to MessagingController. The
 * result comes back through the main looper, where success closes the screen and failure
 * re-enables sending. Each picked attachment is copied into the attachment directory and kept in
 * mAttachments.
 */
package com.melletix.k9.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.controller.MessagingListener;
import com.melletix.k9.mail.Address;
import com.melletix.k9.midea.AccountValidateActivity;
import com.melletix.k9.midea.StatusBarCompat;
import com.melletix.k9.midea.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and sends a mail from the default account. Extras: "recipients" (String[]) and "subject"
 * prefill the form. Without a set-up account it goes to WelcomeActivity with "username" and
 * "mail_config" to set one up first.
 */
public class MessageCompose extends AppCompatActivity {
    /**
     * The request code onActivityResult matches to recognise the attachment picker's answer.
     */
    private static final int REQUEST_ATTACHMENT = 1;

    private Account mAccount;
    private EditText mTo;
    private EditText mCc;
    private EditText mSubject;
    private EditText mBody;
    private TextView mAttachmentList;
    private TextView mSend;
    /**
     * Files in the order they were picked; send passes this list to sendMessage as it stands.
     */
    private final List<File> mAttachments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(this).getDefaultAccount();
        if (mAccount == null || !mAccount.isValid()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("username", getIntent().getStringExtra("username"));
            intent.putExtra("mail_config", getIntent().getStringExtra("mail_config"));
            startActivity(intent);
            finish();
            // Returning here keeps onCreate from building views, so mTo and the other fields stay
            // null.
            return;
        }
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(getResources().getColor(R.color.toolBarColor));
        TextView back = barButton("取消");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = barButton("写邮件");
        title.setGravity(Gravity.CENTER);
        mSend = barButton("发送");
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(back);
        // Width 0 with weight 1 lets the title take all the remaining width, which pushes send to
        // the right edge.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mSend);
        root.addView(bar);

        ScrollView scroll = new ScrollView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so these spacings differ between screen densities.
        form.setPadding(32, 16, 32, 16);
        TextView from = new TextView(this);
        from.setText("发件人: " + mAccount.getEmail());
        form.addView(from);
        mTo = field(form, "收件人", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mCc = field(form, "抄送", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mSubject = field(form, "主题", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mBody = field(form, "正文", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mBody.setMinLines(6);
        mBody.setGravity(Gravity.TOP);
        TextView attach = new TextView(this);
        attach.setText("添加附件");
        attach.setTextColor(Color.parseColor("#2D8CF0"));
        attach.setPadding(0, 24, 0, 8);
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted; CATEGORY_OPENABLE asks for URIs that openInputStream
                // can read, which copyToCache relies on.
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, REQUEST_ATTACHMENT);
            }
        });
        form.addView(attach);
        mAttachmentList = new TextView(this);
        form.addView(mAttachmentList);
        scroll.addView(form);
        // Height 0 with weight 1 makes the scroll view fill the space under the bar.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The recipients are joined with ", ", which parse splits again when sending.
        String[] recipients = getIntent().getStringArrayExtra("recipients");
        if (recipients != null) {
            mTo.setText(TextUtils.join(", ", recipients));
        }
        if (getIntent().getStringExtra("subject") != null) {
            mSubject.setText(getIntent().getStringExtra("subject"));
        }
    }

    private TextView barButton(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(24, 28, 24, 28);
        return view;
    }

    private EditText field(LinearLayout form, String hint, int type) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        // TYPE_CLASS_TEXT is added because a variation or flag alone carries no input class.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | type);
        form.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** Addresses separated by commas, semicolons or spaces; null when one is not an address. */
    private static List<Address> parse(String text) {
        List<Address> addresses = new ArrayList<>();
        for (String part : text.split("[,;\\s]+")) {
            if (part.isEmpty()) {
                continue;
            }
            // One malformed part rejects the whole field.
            if (!part.matches(AccountValidateActivity.REGEX_EMAIL)) {
                return null;
            }
            addresses.add(new Address(part, null));
        }
        return addresses;
    }

    private void send() {
        List<Address> to = parse(mTo.getText().toString());
        List<Address> cc = parse(mCc.getText().toString());
        // A bad Cc blocks sending just as a bad To does, but an empty Cc is allowed; only To needs
        // at least one address.
        if (to == null || cc == null) {
            Toast.makeText(this, R.string.mail_invalid_address, Toast.LENGTH_SHORT).show();
            return;
        }
        if (to.isEmpty()) {
            Toast.makeText(this, "请填写收件人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap cannot send again while this send is running; only a failure
        // enables it again.
        mSend.setEnabled(false);
        MessagingController.getInstance(this).sendMessage(mAccount, to, cc, mSubject.getText().toString(),
                mBody.getText().toString(), mAttachments, new MessagingListener() {
                    @Override
                    public void synchronizeMailboxFinished(Account account, String folder, int messageCount) {
                    }

                    @Override
                    public void synchronizeMailboxFailed(Account account, String folder, String message) {
                    }

                    @Override
                    public void sendMessageFinished(Account account, final Exception failure) {
                        // Posted to the main looper so setEnabled, finish and the toasts run on
                        // the UI thread, whatever thread the callback came from.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (failure == null) {
                                    // The application context is used because the activity
                                    // finishes right after.
                                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    mSend.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), "发送失败: " + failure.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI is ignored without any message.
        if (requestCode == REQUEST_ATTACHMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = copyToCache(data.getData());
                mAttachments.add(file);
                StringBuilder names = new StringBuilder();
                // The whole list is rewritten each time; trim removes the final newline.
                for (File attachment : mAttachments) {
                    names.append(attachment.getName()).append('\n');
                }
                mAttachmentList.setText(names.toString().trim());
            } catch (Exception e) {
                Toast.makeText(this, "无法添加附件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private File copyToCache(Uri uri) throws Exception {
        // The last path segment is the fallback name when the provider returns no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Each attachment gets its own timestamped folder, so files with the same name picked at
        // different milliseconds do not overwrite each other.
        File dir = new File(K9.getAttachmentDirectory(this), "outgoing_" + System.currentTimeMillis());
        dir.mkdirs();
        // Characters not allowed in file names become "_"; for example, "a/b:c.txt" is stored as
        // "a_b_c.txt".
        File file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_"));
        // try-with-resources closes both streams even when copying fails, and the exception then
        // reaches onActivityResult.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}

/*
 * Shows one message, using the MessageReference and optional "headerTitle" from its intent. The
 * account is resolved through Preferences, a toolbar and a scrolling column are built, and then
 * load runs. load reads the message from the local store. If it is missing, load synchronises the
 * folder through MessagingController and re-reads it on the main thread once the sync finishes or
 * fails. show marks the message seen and draws its header, body and attachment rows into mContent.
 * reply, toggleFlag and delete act on mMessage and return early while it is null. toggleFlag and
 * delete also post EventBus events that carry the uid.
 */
package com.melletix.k9.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.controller.MessagingListener;
import com.melletix.k9.helper.SizeFormatter;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.midea.ChatFileActivity;
import com.melletix.k9.midea.DataStore;
import com.melletix.k9.midea.MideaEvent;
import com.melletix.k9.midea.StatusBarCompat;
import com.melletix.k9.ui.messageview.AttachmentController;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.util.Collections;

/**
 * One message: header, body and attachments, with reply, red flag and delete. Opening it marks it read.
 */
public class MessageViewActivity extends AppCompatActivity {
    private MessageReference mReference;
    private Account mAccount;
    /**
     * Stays null until the local store yields the message. Every toolbar action checks it first.
     */
    private LocalMessage mMessage;
    private LinearLayout mContent;
    /**
     * Kept as a field so show and toggleFlag can switch its label to match the message's FLAGGED
     * state.
     */
    private TextView mFlagButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        // The "messageReference" extra is required, because the account lookup just below reads
        // its uuid. "headerTitle" may be absent.
        mReference = (MessageReference) getIntent().getSerializableExtra("messageReference");
        String headerTitle = getIntent().getStringExtra("headerTitle");
        mAccount = Preferences.getPreferences(this).getAccount(mReference.getAccountUuid());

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
        // A missing header title becomes an empty label.
        TextView title = barButton(headerTitle == null ? "" : headerTitle);
        title.setGravity(Gravity.CENTER);
        TextView reply = barButton("回复");
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });
        mFlagButton = barButton("红旗");
        mFlagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlag();
            }
        });
        TextView delete = barButton("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(reply);
        bar.addView(mFlagButton);
        bar.addView(delete);
        root.addView(bar);
        ScrollView scroll = new ScrollView(this);
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setPadding(32, 24, 32, 24);
        scroll.addView(mContent);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after setContentView because show writes into mContent and mFlagButton, which must
        // already exist.
        load();
    }

    private TextView barButton(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(24, 28, 24, 28);
        return view;
    }

    /** Shows the stored copy; when the local store no longer has it, fetches the folder first. */
    private void load() {
        try {
            // A MessagingException is treated like a missing message, so it also leads to a folder
            // sync.
            mMessage = mAccount.getLocalStore().getFolder(mReference.getFolderName()).getMessage(mReference.getUid());
        } catch (MessagingException e) {
            mMessage = null;
        }
        if (mMessage == null) {
            // Both the finished and the failed callbacks re-read the store, so a failed sync still
            // ends in either the message or a notice.
            MessagingController.getInstance(this).synchronizeMailbox(mAccount, mReference.getFolderName(), new MessagingListener() {
                @Override
                public void synchronizeMailboxFinished(Account account, String folder, int messageCount) {
                    showWhenLoaded();
                }

                @Override
                public void synchronizeMailboxFailed(Account account, String folder, String message) {
                    showWhenLoaded();
                }

                @Override
                public void sendMessageFinished(Account account, Exception failure) {
                }
            }, null);
            // Returns without calling show. The message appears from the sync callback, and show
            // must never run while mMessage is null.
            return;
        }
        show();
    }

    private void showWhenLoaded() {
        // Posts to the main looper, so the store read and the view changes run on the UI thread
        // whichever thread calls the listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mMessage = mAccount.getLocalStore().getFolder(mReference.getFolderName()).getMessage(mReference.getUid());
                } catch (MessagingException e) {
                    mMessage = null;
                }
                // If the message is still absent after the sync, a single notice line is added
                // instead of the message.
                if (mMessage == null) {
                    addLine("邮件已不存在", 16);
                } else {
                    show();
                }
            }
        });
    }

    private void show() {
        // Marks the message seen only when SEEN is not yet set, so reopening a read message makes
        // no controller call.
        if (!mMessage.isSet(Flag.SEEN)) {
            MessagingController.getInstance(this).setFlag(mAccount, Collections.singletonList(mMessage.getId()), Flag.SEEN, true);
        }
        mFlagButton.setText(mMessage.isSet(Flag.FLAGGED) ? "取消红旗" : "红旗");
        // Clears earlier lines so a repeated show does not duplicate the header.
        mContent.removeAllViews();
        addLine(mMessage.getSubject() == null ? "" : mMessage.getSubject(), 20);
        addLine("发件人: " + join(mMessage.getFrom()), 14);
        addLine("收件人: " + join(mMessage.getTo()), 14);
        // The Cc line appears only when there is at least one Cc address. The From and To lines
        // always appear, with nothing after the colon when their arrays are empty.
        if (mMessage.getCc().length > 0) {
            addLine("抄送: " + join(mMessage.getCc()), 14);
        }
        if (mMessage.getSentDate() != null) {
            addLine(DateFormat.getDateTimeInstance().format(mMessage.getSentDate()), 12);
        }
        // The body view is created empty and then given either plain text or the Spanned result of
        // Html.fromHtml, depending on isHtml.
        TextView body = addLine("", 16);
        body.setPadding(0, 32, 0, 32);
        body.setText(mMessage.isHtml() ? Html.fromHtml(mMessage.getText()) : mMessage.getText());
        // Adds one tappable row per attachment with its formatted size. A tap stores an
        // AttachmentController in DataStore before it starts ChatFileActivity, which picks it up
        // from there.
        for (final AttachmentViewInfo attachment : mMessage.getAttachments()) {
            TextView row = addLine("附件: " + attachment.displayName + " (" + SizeFormatter.formatSize(this, attachment.size) + ")", 14);
            row.setTextColor(Color.parseColor("#2D8CF0"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataStore.getInstance().setmAttachmentController(
                            new AttachmentController(MessageViewActivity.this, mAccount, mMessage, attachment));
                    startActivity(new Intent(MessageViewActivity.this, ChatFileActivity.class));
                }
            });
        }
    }

    /**
     * Each call appends to mContent, so the order of addLine calls is the order on screen. The
     * view is returned so callers can restyle it.
     */
    private TextView addLine(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setPadding(0, 8, 0, 8);
        mContent.addView(view);
        return view;
    }

    /**
     * Joins the addresses' toString forms with ", ". For example, two addresses a and b give "a,
     * b", and an empty array gives "".
     */
    private static String join(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    private void reply() {
        if (mMessage == null) {
            return;
        }
        Intent intent = new Intent(this, MessageCompose.class);
        // The reply goes to the bare address of every From entry, in the same order.
        String[] to = new String[mMessage.getFrom().length];
        for (int i = 0; i < to.length; i++) {
            to[i] = mMessage.getFrom()[i].getAddress();
        }
        intent.putExtra("recipients", to);
        String subject = mMessage.getSubject() == null ? "" : mMessage.getSubject();
        // "Re: " is prepended unless the subject already starts with exactly "Re:". So "Hello"
        // becomes "Re: Hello" and "Re: Hello" is kept, but the check is case-sensitive: "re:
        // Hello" becomes "Re: re: Hello".
        intent.putExtra("subject", subject.startsWith("Re:") ? subject : "Re: " + subject);
        startActivity(intent);
    }

    private void toggleFlag() {
        if (mMessage == null) {
            return;
        }
        // The new state is the inverse of the current one: an unflagged message becomes flagged.
        boolean flagged = !mMessage.isSet(Flag.FLAGGED);
        MessagingController.getInstance(this).setFlag(mAccount, Collections.singletonList(mMessage.getId()), Flag.FLAGGED, flagged);
        // Also updates the in-memory message, so the next toggle reads the new state without
        // reloading.
        mMessage.setFlag(Flag.FLAGGED, flagged);
        mFlagButton.setText(flagged ? "取消红旗" : "红旗");
        // Broadcasts the uid and the new state so other screens can update their copy.
        EventBus.getDefault().post(new MideaEvent.MailFlagToggle(mMessage.getUid(), flagged));
    }

    private void delete() {
        if (mMessage == null) {
            return;
        }
        // Deletes through the controller, posts the uid on EventBus, then closes this screen.
        MessagingController.getInstance(this).deleteMessages(Collections.singletonList(mMessage), null);
        EventBus.getDefault().post(new MideaEvent.MailDelete(mMessage.getUid()));
        finish();
    }
}

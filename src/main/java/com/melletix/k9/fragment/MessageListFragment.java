/*
 * Builds the message list for a LocalSearch. onResume first fills the rows from the local folders
 * of each matching account. It then asks MessagingController to synchronize every account and
 * folder pair, and each finished or failed sync posts another refresh to the main thread. refresh
 * gathers all local messages, sorts them newest first, turns each into a Mail, and refills the
 * single mMails list that the adapter and getMails callers share. Tapping a row marks it seen,
 * then opens the message view; the search must arrive through newInstance, since onCreate reads it
 * from the arguments.
 */
package com.melletix.k9.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.MessageReference;
import com.melletix.k9.activity.MessageViewActivity;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.controller.MessagingListener;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mailstore.LocalFolder;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.midea.Mail;
import com.melletix.k9.midea.MailEvent;
import com.melletix.k9.midea.MailInboxAdapter;
import com.melletix.k9.search.LocalSearch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Messages of the searched account folders, newest first, as MailInboxAdapter rows. Shows the local
 * copy at once and refreshes it from the server on every resume.
 */
public class MessageListFragment extends Fragment {
    /**
     * newInstance writes the search under this key and onCreate reads it back, so both must use
     * the same key.
     */
    private static final String ARG_SEARCH = "search";

    private LocalSearch mSearch;
    /**
     * Never replaced, only cleared and refilled, so the adapter built on this list and any holder
     * of getMails keep seeing the current rows.
     */
    private final ArrayList<Mail> mMails = new ArrayList<>();
    private MailInboxAdapter mAdapter;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Bound to the main looper, so refreshes started from sync callbacks run on the UI thread
     * whichever thread calls them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MessageListFragment newInstance(LocalSearch search) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        // putSerializable only accepts Serializable values, so LocalSearch has to be Serializable
        // to travel in the arguments.
        args.putSerializable(ARG_SEARCH, search);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Address of the first sender in a message-list cursor row (column 5 holds the packed sender
     * list, addresses separated by commas, each "address" or "address;personal").
     */
    public static String getSenderAddressFromCursor(Cursor cursor) {
        String list = cursor.getString(5);
        if (TextUtils.isEmpty(list)) {
            return null;
        }
        return list.split(",")[0].split(";")[0];
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment not created through newInstance has no arguments, and this line then throws.
        mSearch = (LocalSearch) getArguments().getSerializable(ARG_SEARCH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        mListView = new ListView(getContext());
        mEmptyView = new TextView(getContext());
        mEmptyView.setText("暂无邮件");
        mEmptyView.setGravity(Gravity.CENTER);
        root.addView(mListView);
        root.addView(mEmptyView);
        // The list and the empty text are stacked in the FrameLayout, and ListView shows the text
        // only while the adapter has no rows.
        mListView.setEmptyView(mEmptyView);
        // The adapter is built on mMails itself, so refresh only needs notifyDataSetChanged after
        // refilling it.
        mAdapter = new MailInboxAdapter(getContext(), mMails);
        mAdapter.setFolderType(MailEvent.FolderType.INBOX);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage((Mail) mAdapter.getItem(position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the local copy at once, before any sync has finished.
        refresh();
        for (final Account account : getAccounts()) {
            for (String folder : mSearch.getFolderNames()) {
                // Starts one sync per account and folder pair. For example, two accounts and three
                // folders start six syncs, and each one ends in its own refresh.
                MessagingController.getInstance(getContext()).synchronizeMailbox(account, folder, new MessagingListener() {
                    @Override
                    public void synchronizeMailboxFinished(Account account, String folder, int messageCount) {
                        postRefresh();
                    }

                    @Override
                    public void synchronizeMailboxFailed(Account account, String folder, String message) {
                        // A failed sync still refreshes, so the list shows whatever the local
                        // store holds.
                        postRefresh();
                    }

                    @Override
                    public void sendMessageFinished(Account account, Exception failure) {
                    }
                }, null);
            }
        }
    }

    private void postRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Callbacks can arrive after the fragment is detached, and refresh needs a
                // context, so such late refreshes are dropped.
                if (isAdded()) {
                    refresh();
                }
            }
        });
    }

    /**
     * Rebuilt on every call, by refresh and by accountOf for each message. UUIDs with no account
     * in Preferences are skipped without notice.
     */
    private List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (String uuid : mSearch.getAccountUuids()) {
            Account account = Preferences.getPreferences(getContext()).getAccount(uuid);
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /** The rows shown, shared with the search screen. */
    public ArrayList<Mail> getMails() {
        return mMails;
    }

    /** Rebuilds the rows from the local store. */
    public void refresh() {
        List<LocalMessage> messages = new ArrayList<>();
        for (Account account : getAccounts()) {
            for (String folderName : mSearch.getFolderNames()) {
                try {
                    LocalFolder folder = account.getLocalStore().getFolder(folderName);
                    messages.addAll(folder.getMessages());
                } catch (MessagingException e) {
                    // A folder that fails to load is only logged, and the messages of the other
                    // folders are still listed.
                    e.printStackTrace();
                }
            }
        }
        // A null sent date counts as 0, so such messages sort last. Equal dates fall back to
        // higher id first: dates 9 and 5 put 9 first, and two messages dated 5 with ids 3 and 7
        // put 7 first.
        Collections.sort(messages, new Comparator<LocalMessage>() {
            @Override
            public int compare(LocalMessage a, LocalMessage b) {
                long da = a.getSentDate() == null ? 0 : a.getSentDate().getTime();
                long db = b.getSentDate() == null ? 0 : b.getSentDate().getTime();
                return da == db ? Long.compare(b.getId(), a.getId()) : Long.compare(db, da);
            }
        });
        // The list is cleared only after loading and sorting, so a load that throws early leaves
        // the old rows in place.
        mMails.clear();
        for (LocalMessage message : messages) {
            mMails.add(toMail(accountOf(message), message));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by identity (==) between the account's LocalStore and the message folder's store. It
     * returns null when no account matches or every lookup throws.
     */
    private Account accountOf(LocalMessage message) {
        for (Account account : getAccounts()) {
            try {
                if (account.getLocalStore() == message.getFolder().getStore()) {
                    return account;
                }
            } catch (MessagingException ignored) {
            }
        }
        return null;
    }

    /**
     * Copies the message into a Mail row. A null subject becomes an empty title.
     */
    static Mail toMail(Account account, LocalMessage message) {
        Mail mail = new Mail();
        mail.setAccount(account);
        mail.setAccountUuid(account.getUuid());
        mail.setFolderName(message.getFolder().getName());
        mail.setFolderId(message.getFolder().getId());
        mail.setId(message.getId());
        mail.setUid(message.getUid());
        mail.setTitle(message.getSubject() == null ? "" : message.getSubject());
        mail.setPreview(message.getPreview());
        mail.setContent(message.getText());
        // Sender fields are set only when there is a From address. The display name falls back to
        // the address when there is no personal name, and the from fields repeat the sender
        // values.
        if (message.getFrom().length > 0) {
            Address from = message.getFrom()[0];
            mail.setSenderDisplayName(from.getPersonal() == null ? from.getAddress() : from.getPersonal());
            mail.setSenderMailBox(from.getAddress());
            mail.setFromDisplayName(mail.getSenderDisplayName());
            mail.setFromMailBox(from.getAddress());
        }
        // Recipients are joined by spaces and the trailing space is trimmed: two addresses a and b
        // give "a b".
        StringBuilder to = new StringBuilder();
        for (Address address : message.getTo()) {
            to.append(address.toString()).append(' ');
        }
        mail.setReciver(to.toString().trim());
        mail.setSendDate(formatDate(message.getSentDate()));
        mail.setHaveRead(message.isSet(Flag.SEEN));
        mail.setRedMail(message.isSet(Flag.FLAGGED));
        mail.setHaveAnnex(message.hasAttachments());
        return mail;
    }

    /**
     * A date on today's calendar day, compared as yyyyMMdd strings in the default time zone, shows
     * as HH:mm, for example 14:05. Other days use the month-and-day pattern, and a null date gives
     * "".
     */
    private static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        if (day.format(date).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return new SimpleDateFormat("MM月dd日").format(date);
    }

    private void openMessage(Mail mail) {
        if (!mail.isHaveRead()) {
            // Sets the flag through the controller and also on the in-memory row, so the list
            // shows the message as read without reloading.
            MessagingController.getInstance(getContext()).setFlag(mail.getAccount(), Collections.singletonList(mail.getId()), Flag.SEEN, true);
            mail.setHaveRead(true);
            mAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(getContext(), MessageViewActivity.class);
        // The message view gets the account UUID, folder name and UID; the last argument is passed
        // as null.
        intent.putExtra("messageReference", new MessageReference(mail.getAccountUuid(), mail.getFolderName(), mail.getUid(), null));
        intent.putExtra("headerTitle", "收件箱");
        startActivity(intent);
    }
}

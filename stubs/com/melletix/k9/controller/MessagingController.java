// Stand-in for K-9 Mail's MessagingController: keeps the local store in step with the server. Local
// changes are made at once; server work runs on one background thread, in the order it was asked for.
package com.melletix.k9.controller;

import android.content.Context;
import android.util.Log;

import com.melletix.k9.Account;
import com.melletix.k9.activity.setup.AccountSetupCheckSettings;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalFolder;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.mailstore.LocalStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MessagingController {
    private static final String TAG = "k9";
    private static MessagingController sInstance;

    private final Context mContext;
    private final ExecutorService mBackground = Executors.newSingleThreadExecutor();

    private MessagingController(Context context) {
        mContext = context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessagingController(context.getApplicationContext());
        }
        return sInstance;
    }

    /** This engine posts no certificate-error notifications, so there is none to clear. */
    public void clearCertificateErrorNotifications(Account account, AccountSetupCheckSettings.CheckDirection direction) {
    }

    /** Reads the server's folder list into the local store, on the calling thread. */
    public void listFoldersSynchronous(Account account, boolean refreshRemote, MessagingListener listener) {
        // The listener is never called in this stub; K-9 Mail's version reports the start, the
        // folder list and the end or failure to it.
        try {
            LocalStore local = account.getLocalStore();
            if (refreshRemote) {
                for (String name : account.getRemoteStore().getFolderNames()) {
                    local.getFolder(name);
                }
            }
            local.getFolder(account.getInboxFolderName());
        } catch (MessagingException e) {
            Log.e(TAG, "Unable to list folders", e);
        }
    }

    /** Fetches the folder's newest messages from the server in the background. */
    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener,
                                   javax.mail.Folder providedRemoteFolder) {
        // providedRemoteFolder is ignored here; K-9 Mail synchronizes through a given remote
        // folder rather than opening its own.
        mBackground.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalFolder localFolder = account.getLocalStore().getFolder(folder);
                    account.getRemoteStore().synchronize(localFolder, account.getDisplayCount());
                    if (listener != null) {
                        listener.synchronizeMailboxFinished(account, folder, localFolder.getMessages().size());
                    }
                } catch (MessagingException e) {
                    Log.e(TAG, "Unable to synchronize " + folder, e);
                    if (listener != null) {
                        listener.synchronizeMailboxFailed(account, folder, e.getMessage());
                    }
                }
            }
        });
    }

    /** Sets a flag on stored messages by id, then on the server. */
    public void setFlag(final Account account, List<Long> messageIds, final Flag flag, final boolean newState) {
        final List<LocalMessage> messages = new ArrayList<>();
        try {
            LocalStore store = account.getLocalStore();
            for (Long id : messageIds) {
                LocalMessage message = store.getMessageById(id);
                if (message != null) {
                    message.setFlag(flag, newState);
                    messages.add(message);
                }
            }
        } catch (MessagingException e) {
            Log.e(TAG, "Unable to set flag", e);
            return;
        }
        mBackground.execute(new Runnable() {
            @Override
            public void run() {
                for (LocalMessage message : messages) {
                    try {
                        account.getRemoteStore().setFlag(message.getFolder().getName(),
                                Collections.singletonList(message.getUid()), flag, newState);
                    } catch (MessagingException e) {
                        // A server failure is only logged and never retried; K-9 Mail queues flag
                        // changes as pending commands and replays them later.
                        Log.e(TAG, "Unable to set flag on the server", e);
                    }
                }
            }
        });
    }

    /** Removes the messages from the local store, then deletes them on the server. */
    public void deleteMessages(List<LocalMessage> messages, MessagingListener listener) {
        // Messages are removed outright here and the listener is unused; K-9 Mail moves them to
        // the account's Trash folder when one is set and they are not already in it.
        for (final LocalMessage message : messages) {
            final LocalFolder folder = message.getFolder();
            folder.removeMessage(message.getUid());
            final Account account = accountOf(folder);
            if (account == null) {
                continue;
            }
            mBackground.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        account.getRemoteStore().delete(folder.getName(), Collections.singletonList(message.getUid()));
                    } catch (MessagingException e) {
                        Log.e(TAG, "Unable to delete on the server", e);
                    }
                }
            });
        }
    }

    private Account accountOf(LocalFolder folder) {
        for (Account account : com.melletix.k9.Preferences.getPreferences(mContext).getAccounts()) {
            if (LocalStore.getInstance(account.getUuid()) == folder.getStore()) {
                return account;
            }
        }
        return null;
    }

    /** Sends a message over the account's SMTP server in the background. */
    public void sendMessage(final Account account, final List<Address> to, final List<Address> cc, final String subject,
                            final String text, final List<File> attachments, final MessagingListener listener) {
        mBackground.execute(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                Transport transport = null;
                try {
                    transport = Transport.getInstance(mContext, account);
                    MimeMessage message = new MimeMessage(transport.getSession());
                    message.setFrom(new InternetAddress(account.getEmail(), account.getName(), "UTF-8"));
                    message.setRecipients(Message.RecipientType.TO, toInternet(to));
                    if (cc != null && !cc.isEmpty()) {
                        message.setRecipients(Message.RecipientType.CC, toInternet(cc));
                    }
                    message.setSubject(subject, "UTF-8");
                    message.setSentDate(new Date());
                    if (attachments == null || attachments.isEmpty()) {
                        message.setText(text, "UTF-8");
                    } else {
                        MimeMultipart multipart = new MimeMultipart();
                        MimeBodyPart body = new MimeBodyPart();
                        body.setText(text, "UTF-8");
                        multipart.addBodyPart(body);
                        for (File file : attachments) {
                            MimeBodyPart part = new MimeBodyPart();
                            part.attachFile(file);
                            multipart.addBodyPart(part);
                        }
                        message.setContent(multipart);
                    }
                    transport.sendMessage(message);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to send", e);
                    failure = e;
                } finally {
                    if (transport != null) {
                        transport.close();
                    }
                }
                if (listener != null) {
                    listener.sendMessageFinished(account, failure);
                }
            }
        });
    }

    private static InternetAddress[] toInternet(List<Address> addresses) throws Exception {
        InternetAddress[] out = new InternetAddress[addresses.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new InternetAddress(addresses.get(i).getAddress(), addresses.get(i).getPersonal(), "UTF-8");
        }
        return out;
    }

    public interface AttachmentCallback {
        void loaded(File file, Exception failure);
    }

    /** Downloads one attachment into {@code file} in the background. */
    public void loadAttachment(final Account account, final LocalMessage message, final AttachmentViewInfo attachment,
                               final File file, final AttachmentCallback callback) {
        mBackground.execute(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    file.getParentFile().mkdirs();
                    File partial = new File(file.getPath() + ".part");
                    account.getRemoteStore().fetchPart(message.getFolder().getName(), message.getUid(), attachment.partPath, partial);
                    if (!partial.renameTo(file)) {
                        throw new MessagingException("Unable to store " + file);
                    }
                } catch (MessagingException e) {
                    Log.e(TAG, "Unable to load attachment", e);
                    failure = e;
                }
                callback.loaded(file, failure);
            }
        });
    }
}

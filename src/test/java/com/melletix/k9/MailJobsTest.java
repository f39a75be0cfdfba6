/*
 * Runs the mail client's jobs end to end against an in-process GreenMail server on loopback. The
 * jobs are account set-up and validation, sending, listing, reading, flagging, deleting,
 * searching, contacts and attachment download. setUp starts SMTP, IMAP and POP3, creates the user,
 * starts the app and deletes every saved account, so each test begins with no default account.
 * Tests either build an account with account() and pull mail with sync, or walk through the
 * screens from an intent. waitFor pumps the main looper while background work finishes, and
 * serverFlags reads the server side through JavaMail to confirm that a change reached it.
 */
package com.melletix.k9;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.MessageReference;
import com.melletix.k9.activity.MessageViewActivity;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.controller.MessagingListener;
import com.melletix.k9.mail.AuthType;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mailstore.LocalFolder;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.midea.AccountValidateActivity;
import com.melletix.k9.midea.DataStore;
import com.melletix.k9.midea.MailEvent;
import com.melletix.k9.midea.MailSearchMailActivity;
import com.melletix.k9.midea.WelcomeActivity;
import com.melletix.k9.search.LocalSearch;
import com.melletix.k9.ui.messageview.AttachmentController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mail jobs against GreenMail on loopback (IMAP, POP3, SMTP on free ports). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailJobsTest {
    /**
     * The one GreenMail user created in setUp; account() and serverFlags() log in with this pair,
     * and the screen tests pass it as the username and password extras.
     */
    private static final String USER = "alice@example.com";
    private static final String PASSWORD = "secret";

    /**
     * Built and started in each setUp and stopped in tearDown, so each test sees a fresh server
     * with no mail from earlier tests.
     */
    private GreenMail greenMail;
    private int imapPort;
    private int pop3Port;
    private int smtpPort;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // each test class has a loopback of its own: fixed ports below the ephemeral range, which no
        // connection of the app can take between a pick and GreenMail's bind
        imapPort = 3143;
        pop3Port = 3110;
        smtpPort = 3025;
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        greenMail.start();
        // Login and email are the same address, so the server accepts the address as the user
        // name.
        greenMail.setUser(USER, USER, PASSWORD);
        app = RuntimeEnvironment.getApplication();
        // Runs the mail app's start-up against the Robolectric application before Preferences is
        // read.
        K9.newInstance().onCreate(app);
        // Clears accounts left in preferences, so getDefaultAccount starts out null;
        // wrongPasswordIsRefused relies on that.
        Preferences.getPreferences(app).deleteAllAccount();
    }

    @After
    public void tearDown() {
        // Stopping frees the fixed ports for the next test's setUp.
        greenMail.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because background threads keep running while the
        // main looper is idled between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets main-thread callbacks posted by background work run before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so one that already holds returns even
            // when time is up.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A 50 ms pause gives background threads time to work without a busy loop.
            Thread.sleep(50);
        }
    }

    /** The mail config as the platform server sends it, through the app's map.sdk MailConfig. */
    private String mailConfig(String type, int storePort) {
        Map<String, String> json = new HashMap<>();
        // Ports go in as strings, and both sides use no connection security, to match the plain
        // loopback servers.
        json.put("emailType", type);
        json.put("storeServer", "127.0.0.1");
        json.put("storePort", Integer.toString(storePort));
        json.put("storeConnectionSecurity", "NONE");
        json.put("transportServer", "127.0.0.1");
        json.put("transportPort", Integer.toString(smtpPort));
        json.put("transportConnectionSecurity", "NONE");
        Gson gson = new Gson();
        // A round trip through Gson into MailConfig, so the extra holds that class's toString
        // form, which is what the screens receive as mail_config.
        return gson.fromJson(gson.toJson(json), com.branoro.map.sdk.rest.result.MailConfig.class).toString();
    }

    /**
     * Builds and saves an IMAP/SMTP account on the loopback ports with plain authentication, marks
     * it valid and makes it the default, so tests that use it skip the validation screens.
     */
    private Account account() {
        Preferences preferences = Preferences.getPreferences(app);
        Account account = preferences.newAccount();
        account.setEmail(USER);
        account.setName(USER);
        account.setStoreUri(RemoteStore.createStoreUri(new ServerSettings(ServerSettings.Type.IMAP, "127.0.0.1", imapPort,
                ConnectionSecurity.NONE, AuthType.PLAIN, USER, PASSWORD, null)));
        account.setTransportUri(Transport.createTransportUri(new ServerSettings(ServerSettings.Type.SMTP, "127.0.0.1", smtpPort,
                ConnectionSecurity.NONE, AuthType.PLAIN, USER, PASSWORD, null)));
        account.setValid(true);
        account.save(preferences);
        preferences.setDefaultAccount(account);
        return account;
    }

    private LocalFolder sync(Account account) throws Exception {
        final boolean[] done = new boolean[1];
        // Syncs INBOX from the server into the local store; the null last argument passes no
        // further listener.
        MessagingController.getInstance(app).synchronizeMailbox(account, "INBOX", new MessagingListener() {
            @Override
            public void synchronizeMailboxFinished(Account account, String folder, int messageCount) {
                // Finished and failed both set done, so a failed sync also returns; the caller
                // then sees an empty or stale folder rather than a timeout.
                done[0] = true;
            }

            @Override
            public void synchronizeMailboxFailed(Account account, String folder, String message) {
                done[0] = true;
            }

            @Override
            public void sendMessageFinished(Account account, Exception failure) {
            }
        }, null);
        waitFor(() -> done[0]);
        return account.getLocalStore().getFolder("INBOX");
    }

    private LocalMessage deliverAndSync(Account account, String subject) throws Exception {
        GreenMailUtil.sendTextEmail(USER, "bob@example.com", subject, "Hello " + subject, greenMail.getSmtp().getServerSetup());
        // Takes the first local message, so callers expect the inbox to hold only the mail just
        // sent.
        return sync(account).getMessages().get(0);
    }

    /** Flags of the first INBOX message as the IMAP server holds them; null when the inbox is empty. */
    private javax.mail.Flags serverFlags() throws Exception {
        return serverFlags(USER, PASSWORD);
    }

    /**
     * Opens the server's INBOX read-only through JavaMail and returns the flags of the first
     * message; the store is closed in finally even when reading fails.
     */
    private javax.mail.Flags serverFlags(String user, String password) throws Exception {
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", imapPort, user, password);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            Message[] messages = inbox.getMessages();
            // An empty inbox gives null, which deleteRemovesFromServer waits for.
            javax.mail.Flags flags = messages.length == 0 ? null : messages[0].getFlags();
            // close(false) does not expunge, so reading the flags leaves the server state as it
            // was.
            inbox.close(false);
            return flags;
        } finally {
            store.close();
        }
    }

    @Test
    public void accountFromServerMailConfigIsValidatedAndOpensInbox() throws Exception {
        Intent intent = new Intent(app, WelcomeActivity.class);
        intent.putExtra("username", USER);
        intent.putExtra("password", PASSWORD);
        intent.putExtra("mail_config", mailConfig("IMAP", imapPort));
        // Only create is run; the intent the welcome screen starts is then used to build a real
        // AccountValidateActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).create().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityController<AccountValidateActivity> validate = Robolectric.buildActivity(AccountValidateActivity.class, next).create().start().resume();
        // Done when validation moves to another screen or finishes; after that the saved default
        // account is checked.
        waitFor(() -> shadowOf(validate.get()).getNextStartedActivity() != null || validate.get().isFinishing());
        Account account = Preferences.getPreferences(app).getDefaultAccount();
        assertTrue(account.isValid());
        assertEquals(USER, account.getEmail());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Intent intent = new Intent(app, AccountValidateActivity.class);
        intent.putExtra("username", USER);
        intent.putExtra("password", "wrong");
        // POP3 with a wrong password: validation must fail, keep the config layout showing and
        // save no default account.
        intent.putExtra("mail_config", mailConfig("pop3", pop3Port));
        AccountValidateActivity activity = Robolectric.buildActivity(AccountValidateActivity.class, intent).create().start().resume().get();
        // A visible config layout is taken as the sign that the login was refused.
        waitFor(() -> activity.findViewById(R.id.config_layout).getVisibility() == android.view.View.VISIBLE);
        assertEquals(null, Preferences.getPreferences(app).getDefaultAccount());
    }

    @Test
    public void emptyPortOnTheSettingsFormIsToldNotCrashed() throws Exception {
        Intent intent = new Intent(app, AccountValidateActivity.class);
        intent.putExtra("username", USER);
        intent.putExtra("password", PASSWORD);
        intent.putExtra("need_configure", true);
        intent.putExtra("mail_config", mailConfig("IMAP", imapPort));
        AccountValidateActivity activity = Robolectric.buildActivity(AccountValidateActivity.class, intent).create().start().resume().get();
        ((EditText) activity.findViewById(R.id.mail_receive_port)).setText("");
        // Submitting with the receive port cleared must keep the form on screen and raise a toast,
        // which the next two assertions check.
        activity.findViewById(R.id.text_right).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.config_layout).getVisibility());
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    @Test
    public void composeAndSendReachesTheServer() throws Exception {
        // Called only to save the default account that the compose screen sends from.
        account();
        Intent intent = new Intent(app, MessageCompose.class);
        intent.putExtra("recipients", new String[]{"bob@example.com"});
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).create().start().resume().get();
        List<EditText> fields = new ArrayList<>();
        // Edit fields are gathered in view-tree order; indexes 2 and 3 are used as subject and
        // body, so adding or moving an EditText in the layout shifts them.
        collectEdits(compose.getWindow().getDecorView(), fields);
        fields.get(2).setText("Quarterly report");
        fields.get(3).setText("Numbers attached soon.");
        // Clicks the send button by its label.
        AppTestSupport.clickText(compose.getWindow().getDecorView(), "发送");
        // Waits up to 10 s for one message to arrive at GreenMail.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        assertEquals("Quarterly report", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void inboxListShowsReceivedMessage() throws Exception {
        Account account = account();
        // The mail exists only on the server, so the list screen has to fetch it itself.
        GreenMailUtil.sendTextEmail(USER, "bob@example.com", "Lunch", "At noon", greenMail.getSmtp().getServerSetup());
        // The search is limited to this account's INBOX and passed to the list as EXTRA_SEARCH.
        LocalSearch search = new LocalSearch("INBOX");
        search.addAllowedFolder("INBOX");
        search.addAccountUuid(account.getUuid());
        Intent intent = new Intent(app, MessageList.class);
        intent.putExtra(MessageList.EXTRA_SEARCH, search);
        MessageList list = Robolectric.buildActivity(MessageList.class, intent).create().start().resume().visible().get();
        ListView listView = AppTestSupport.findView(list.getWindow().getDecorView(), ListView.class);
        // Waits until the server sync fills the list, then reads row 0 as the app's Mail model.
        waitFor(() -> listView.getAdapter().getCount() == 1);
        assertEquals("Lunch", ((com.melletix.k9.midea.Mail) listView.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void readingMarksSeenOnServer() throws Exception {
        Account account = account();
        LocalMessage message = deliverAndSync(account, "Read me");
        Intent intent = new Intent(app, MessageViewActivity.class);
        // The reference names the message by account uuid, folder and server uid.
        intent.putExtra("messageReference", new MessageReference(account.getUuid(), "INBOX", message.getUid(), null));
        MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, intent).create().get();
        // The body text is on screen right after create.
        assertTrue(AppTestSupport.texts(view.getWindow().getDecorView()).contains("Hello Read me"));
        // Opening the message must set SEEN on the server copy as well.
        waitFor(() -> serverFlags().contains(javax.mail.Flags.Flag.SEEN));
    }

    /** Me tab, Mail: the inbox syncs and leaves the message unread on the server; opening it reads it. */
    @Test
    @Config(application = com.branoro.start.StartedApp.class)
    public void messageStaysUnreadUntilOpened() throws Exception {
        // alice's mail account: her address on the mail server, with her login's password
        String me = "alice@branoro.example";
        // A second server user with the address and password the app's login will use.
        greenMail.setUser(me, me, "alice1234");
        // Points the fake platform server's mail config at the loopback IMAP and SMTP ports, so
        // the app builds its account from that config.
        AppTestSupport.servers().platform.setMailConfig("127.0.0.1", imapPort, smtpPort);
        GreenMailUtil.sendTextEmail(me, "bob@example.com", "Not yet read", "Hello", greenMail.getSmtp().getServerSetup());
        com.branoro.activity.MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.click(main, "nav_my_email");
        AppTestSupport.openNext(10000);   // welcome, on to the account check
        AppTestSupport.openNext(10000);   // the account check, on to the inbox
        // The third screen is the inbox; the longer wait covers its first sync.
        Activity inbox = AppTestSupport.openNext(20000);
        ListView listView = AppTestSupport.findView(inbox.getWindow().getDecorView(), ListView.class);
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        // The flags are passed as the failure message, so they are shown if SEEN was already set
        // by the sync.
        assertFalse(String.valueOf(serverFlags(me, "alice1234")), serverFlags(me, "alice1234").contains(javax.mail.Flags.Flag.SEEN));

        // Clicking row 0 opens the message, and that is what should set SEEN.
        listView.performItemClick(listView.getChildAt(0), 0, listView.getAdapter().getItemId(0));
        Activity view = AppTestSupport.openNext(5000);
        assertTrue(AppTestSupport.texts(view.getWindow().getDecorView()).contains("Not yet read"));
        waitFor(() -> serverFlags(me, "alice1234").contains(javax.mail.Flags.Flag.SEEN));
    }

    @Test
    public void starIsSetOnServer() throws Exception {
        Account account = account();
        LocalMessage message = deliverAndSync(account, "Star me");
        // setFlag marks the local message at once, as the next line checks; the server copy
        // follows later, hence the waitFor.
        MessagingController.getInstance(app).setFlag(account, Collections.singletonList(message.getId()), Flag.FLAGGED, true);
        assertTrue(message.isSet(Flag.FLAGGED));
        waitFor(() -> serverFlags().contains(javax.mail.Flags.Flag.FLAGGED));
    }

    @Test
    public void deleteRemovesFromServer() throws Exception {
        Account account = account();
        LocalMessage message = deliverAndSync(account, "Delete me");
        MessagingController.getInstance(app).deleteMessages(Collections.singletonList(message), null);
        // The local folder is empty right away; the server delete comes later.
        assertEquals(0, account.getLocalStore().getFolder("INBOX").getMessages().size());
        // serverFlags gives null once the server inbox is empty.
        waitFor(() -> serverFlags() == null);
    }

    /** A saved contact whose name is only spaces is listed with the others. */
    @Test
    public void contactWithBlankNameIsListed() throws Exception {
        // The second address has a name made only of spaces; both addresses must still appear in
        // the list.
        DataStore.getInstance().setContactAddressList(new ArrayList<>(java.util.Arrays.asList(
                new com.melletix.k9.mail.Address("bob@example.com", "Bob"), new com.melletix.k9.mail.Address("carol@example.com", "  "))));
        Activity contacts = Robolectric.buildActivity(com.melletix.k9.midea.ContactActivity.class).setup().get();
        // Lets list set-up posted to the main looper run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = AppTestSupport.texts(contacts.getWindow().getDecorView());
        assertTrue(shown, shown.contains("bob@example.com") && shown.contains("carol@example.com"));
    }

    @Test
    public void searchFindsBySubject() throws Exception {
        Account account = account();
        GreenMailUtil.sendTextEmail(USER, "bob@example.com", "Budget 2027", "x", greenMail.getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail(USER, "bob@example.com", "Holiday", "y", greenMail.getSmtp().getServerSetup());
        ArrayList<com.melletix.k9.midea.Mail> mails = new ArrayList<>();
        // Builds the app's Mail rows from the synced messages and hands them to DataStore, where
        // the search screen takes its list from.
        for (LocalMessage m : sync(account).getMessages()) {
            com.melletix.k9.midea.Mail mail = new com.melletix.k9.midea.Mail();
            mail.setAccount(account);
            mail.setUid(m.getUid());
            mail.setTitle(m.getSubject());
            mails.add(mail);
        }
        DataStore.getInstance().setList(mails);
        DataStore.getInstance().setType(MailEvent.FolderType.INBOX);
        MailSearchMailActivity search = Robolectric.buildActivity(MailSearchMailActivity.class).create().start().resume().get();
        // Switches to search by subject, by its label, before typing.
        AppTestSupport.clickText(search.getWindow().getDecorView(), "主题");
        ((EditText) search.findViewById(R.id.edit)).setText("Budget");
        ListView listView = (ListView) search.findViewById(R.id.listview);
        // Only one of the two subjects contains the typed word.
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    @Config(application = StartedApp.class)
    public void searchBySenderFindsAMailFromAnAddressAlone() throws Exception {
        String alice = "alice@branoro.example";
        greenMail.setUser(alice, alice, "alice1234");
        AppTestSupport.servers().platform.setMailConfig("127.0.0.1", imapPort, smtpPort);
        GreenMailUtil.sendTextEmail(alice, "bob@example.com", "Budget 2027", "x", greenMail.getSmtp().getServerSetup());
        com.branoro.activity.MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "nav_my_email");
        android.app.Activity screen = AppTestSupport.openNext(10000);
        // Up to three more screens are opened until the message list shows up, each waited for up
        // to 20 s, since the screens in between can vary.
        for (int i = 0; i < 3 && !(screen instanceof MessageList); i++) {
            screen = AppTestSupport.openNext(20000); // the account is checked on the server
        }
        assertTrue(String.valueOf(screen), screen instanceof MessageList);
        ListView inbox = AppTestSupport.findView(screen.getWindow().getDecorView(), ListView.class);
        // the row first shows with its uid alone; its sender and subject come with the envelope
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 1 && AppTestSupport.texts(inbox).contains("Budget 2027"));

        // Opens the search screen by its label.
        AppTestSupport.clickText(screen.getWindow().getDecorView(), "搜索");
        android.app.Activity search = AppTestSupport.next();
        ((EditText) search.findViewById(R.id.edit)).setText("bob@example.com");
        // Gives the filter time to apply before the results are counted.
        AppTestSupport.settle(300);
        ListView found = (ListView) search.findViewById(R.id.listview);
        // A bare address typed in must match the sender of the one mail.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(AppTestSupport.texts(found), AppTestSupport.texts(found).contains("Budget 2027"));
    }

    @Test
    public void attachmentIsDownloaded() throws Exception {
        Account account = account();
        File file = new File(app.getCacheDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("the plan".getBytes(StandardCharsets.UTF_8));
        }
        final Exception[] sent = new Exception[]{new Exception("pending")};
        // Sends to the account's own address with the cache file attached, so the message comes
        // back into its INBOX.
        MessagingController.getInstance(app).sendMessage(account, Collections.singletonList(new com.melletix.k9.mail.Address(USER, null)),
                null, "With file", "see file", Collections.singletonList(file), new MessagingListener() {
                    @Override
                    public void synchronizeMailboxFinished(Account account, String folder, int messageCount) {
                    }

                    @Override
                    public void synchronizeMailboxFailed(Account account, String folder, String message) {
                    }

                    @Override
                    public void sendMessageFinished(Account account, Exception failure) {
                        sent[0] = failure;
                    }
                });
        // Waits up to 10 s for the sent message to reach the server.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        LocalMessage message = sync(account).getMessages().get(0);
        // The synced message lists the attachment under the file's name.
        assertEquals("plan.txt", message.getAttachments().get(0).displayName);
        AttachmentController controller = new AttachmentController(app, account, message, message.getAttachments().get(0));
        // The attachment content has not been fetched yet, so the download below has something to
        // do.
        assertTrue(controller.needsDownloading());
        // ChatFileActivity takes its controller from DataStore, so it is set before the screen is
        // built.
        DataStore.getInstance().setmAttachmentController(controller);
        com.melletix.k9.midea.ChatFileActivity screen = Robolectric.buildActivity(com.melletix.k9.midea.ChatFileActivity.class).create().start().resume().get();
        // The handle button starts the download; the test waits until the controller no longer
        // needs it, then compares the file's content with what was sent.
        screen.findViewById(R.id.chat_file_handle).performClick();
        waitFor(() -> !controller.needsDownloading());
        assertEquals("the plan", new String(Files.readAllBytes(controller.getFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void manualServerSettingsGoToValidation() throws Exception {
        AccountSetupBasics setup = Robolectric.buildActivity(AccountSetupBasics.class).create().start().resume().get();
        List<EditText> fields = new ArrayList<>();
        collectEdits(setup.getWindow().getDecorView(), fields);
        // Field 0 in view-tree order is used as the email address.
        fields.get(0).setText(USER);
        // Picks POP3 by its label; the check at the end looks for that protocol in the store URI.
        AppTestSupport.clickText(setup.getWindow().getDecorView(), "POP3");
        ((EditText) setup.findViewById(R.id.mail_receive_server)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.mail_receive_port)).setText(Integer.toString(pop3Port));
        ((EditText) setup.findViewById(R.id.mail_receive_password)).setText(PASSWORD);
        ((EditText) setup.findViewById(R.id.mail_send_server)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.mail_send_port)).setText(Integer.toString(smtpPort));
        // Clicks next by its label; the started intent is checked before it is used to build a
        // real AccountValidateActivity.
        AppTestSupport.clickText(setup.getWindow().getDecorView(), "下一步");
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(AccountValidateActivity.class.getName(), next.getComponent().getClassName());
        AccountValidateActivity validate = Robolectric.buildActivity(AccountValidateActivity.class, next).create().start().resume().get();
        // Validation against the POP3 server has to save a default account and mark it valid.
        waitFor(() -> Preferences.getPreferences(app).getDefaultAccount() != null
                && Preferences.getPreferences(app).getDefaultAccount().isValid());
        assertTrue(Preferences.getPreferences(app).getDefaultAccount().getStoreUri().startsWith("pop3"));
        assertNotNull(validate);
    }

    /**
     * Walks the tree depth-first in child order, which sets the indexes the tests use to pick
     * fields.
     */
    private static void collectEdits(android.view.View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEdits(group.getChildAt(i), out);
            }
        }
    }
}

/*
 * Drives module screens of the app under Robolectric, from login onwards, and saves a screenshot
 * at each step. Each test first seeds the stub servers (packets, schedule jobs, news documents,
 * published modules) and then logs in through AppTestSupport.startToMain. A raw IM client plays
 * the second user where a chat is needed. Steps that the UI does not expose are reached directly:
 * the packet screen through an explicit intent, the lock screen's steps by reflection on
 * ShellSteps, and media queries through the MediaIndex provider. AppTestSupport.next and openNext
 * hand back the activity the previous tap started, so the taps must run in the order shown.
 */
package com.branoro.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.branoro.R;
import com.branoro.activity.MainActivity;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.model.RedEnvelopeResponse;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshots of the module screens (red packets, schedule, news, gesture lock, file pickers), reached
 * from the launcher as a user would: mvn -B -q -o test -Dtest=TourModules -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourModules {

    @Test
    public void redPackets() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // bob packs and pays a packet for alice, then sends it in their chat
        SignedRestManager manager = SignedRestManager.getInstance(RuntimeEnvironment.getApplication());
        // The packet is packed as the sending user for the receiver: one Common packet with a
        // total of 1.20 and a message.
        PackRedEnvelopeRequest pack = new PackRedEnvelopeRequest();
        pack.setJid("bob");
        pack.setReceived_id("alice");
        pack.setType(String.valueOf(RedEnvelopeType.Common.getType()));
        pack.setQuantity("1");
        pack.setTotal_amount("1.20");
        pack.setMessage("For the coffee");
        // signParams signs the request before it is sent. blockingFirst waits for the first
        // response from the REST client, and the packet's rid and sendRecordId are read from that
        // response.
        RedEnvelopeResponse packed = manager.getRestClient().packRedEnvelope(manager.signParams(pack)).blockingFirst();
        int rid = packed.getData().getRid();
        // The stub lucky-money module marks the packet with this rid as paid, so it can be opened.
        com.branoro.luckymoney.WalletPaid.pay(AppTestSupport.servers().modules.luckyMoney, rid);
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            // This login passes no app key, unlike the three-argument-plus-key call the other tour
            // uses.
            bob.login("bob", "bob1234", "pc");
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "a packet follows");
            AppTestSupport.settle(2000);
            // Tapping the message text on the main screen opens the chat with the sender. openNext
            // then returns that chat screen.
            AppTestSupport.tapText(AppTestSupport.root(main), "a packet follows", true);
            Activity chat = AppTestSupport.openNext(5000);

            // open: the packet bob sent
            JsonObject body = new JsonObject();
            body.addProperty("rid", rid);
            body.addProperty("message", "For the coffee");
            body.addProperty("lmType", RedEnvelopeType.Common.getType());
            body.addProperty("sendRecordId", packed.getData().getSendRecordId());
            body.addProperty("sendId", "bob");
            // The packet message reuses sendMsg with 3 in place of 1 and a JSON body. The body
            // carries the same rid, message, type and record fields that the UnPackActivity intent
            // below is given.
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 3, body.toString());
            AppTestSupport.settle(2000);
            // the chat's packet row opens it so (the chat's message list has no room yet on this screen)
            chat.startActivity(new Intent(chat, com.branoro.luckymoney.activity.UnPackActivity.class).putExtra("rid", rid)
                    .putExtra("sid", "bob").putExtra("type", RedEnvelopeType.Common).putExtra("message", "For the coffee")
                    .putExtra("sendRecordId", packed.getData().getSendRecordId()).putExtra("sendId", "bob"));
            // next returns the activity that chat.startActivity just started, which is the
            // packet's open screen.
            Activity unpack = AppTestSupport.next();
            AppTestSupport.settle(1500);
            AppTestSupport.shot(unpack, "lm_open");
            // The open button is found by its string resource text. Tapping it starts the details
            // screen that next returns.
            AppTestSupport.tapText(AppTestSupport.root(unpack), unpack.getString(R.string.open), true);
            AppTestSupport.settle(1500);
            Activity show = AppTestSupport.next();
            AppTestSupport.settle(1500);
            AppTestSupport.shot(show, "lm_details");
        } finally {
            bob.close();
        }

        // history: the red-packet home page, as the wallet page opens it
        Activity home = Robolectric.buildActivity(com.branoro.luckymoney.activity.MainActivity.class,
                new Intent().setClassName(main, "com.branoro.luckymoney.activity.MainActivity")).setup().get();
        // The red-packet home page is built directly from an explicit intent that names the
        // module's MainActivity. setup runs it up to resumed before the first shot.
        AppTestSupport.shot(home, "lm_home");
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_luckymoney), true);
        AppTestSupport.settle(500);
        AppTestSupport.shot(home, "lm_records_menu");
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_common_luckymoney), true);
        Activity create = AppTestSupport.next();
        ((EditText) AppTestSupport.find(create, "quantity_et")).setText("2");
        ((EditText) AppTestSupport.find(create, "total_et")).setText("2.50");
        AppTestSupport.shot(create, "lm_create");
        // The create screen is finished before the home page is tapped again, so the next activity
        // that next returns is the sent list.
        create.finish();
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_send_luckymoney), true);
        Activity sent = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(sent, "lm_sent");
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_received_luckymoney), true);
        Activity received = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(received, "lm_received");
    }
    /** Opens the picker the screen started, shows it, taps the choice and hands its result back. */
    static void pick(Activity from, String shot, String choice) throws Exception {
        // Precondition: the click just before must have started the picker. nextStarted takes that
        // intent, waiting up to 3000 ms, and open builds the picker activity from it.
        Intent request = AppTestSupport.nextStarted(3000);
        Activity picker = AppTestSupport.open(request);
        AppTestSupport.shot(picker, shot);
        AppTestSupport.click(picker, choice);
        // The picker's result code and intent are delivered back to the caller as the result for
        // the same request intent. That is how the editor sees the choice.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.settle(300);
    }

    @Test
    public void schedule() throws Exception {
        // The Schedule module is published and its returned entry is marked fixed before login, so
        // the workbench lists it.
        AppTestSupport.servers().platform.publishModule("com.branoro.mission.schedule", "Schedule", "office", "1.0.0", "1", null).fixed = true;
        // A job for the logged-in user is seeded on day(0), so the calendar has a second row to
        // open later.
        com.branoro.schedule.ScheduleJobsTest.add("alice", "Budget meeting", com.branoro.schedule.ScheduleJobsTest.day(0), "\"bob\"");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Screens.openFromWorkbench(main, "Schedule");
        Activity calendar = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        // add an item with a reminder and a repeat
        AppTestSupport.tapText(AppTestSupport.root(calendar), "\u65b0\u5efa", true);
        // The label tapped above is given in Unicode escapes. The activity it starts is the item
        // editor.
        Activity editor = AppTestSupport.next();
        ((EditText) AppTestSupport.find(editor, "docSubject")).setText("Weekly sync");
        ((EditText) AppTestSupport.find(editor, "fdPlace")).setText("Room 3");
        AppTestSupport.click(editor, "tv_remind");
        // Each pick follows a click that starts a picker: remind takes tv_30 and repeat takes
        // tv_week. The editor receives both results before it is shot.
        pick(editor, "schedule_remind", "tv_30");
        AppTestSupport.click(editor, "rePeatTv");
        pick(editor, "schedule_repeat", "tv_week");
        AppTestSupport.shot(editor, "schedule_edit");
        AppTestSupport.tapText(AppTestSupport.root(editor), "\u4fdd\u5b58", true);
        AppTestSupport.settle(1500);

        // The calendar is reopened from the workbench, so its list shows the item that was just
        // saved.
        calendar = openScheduleAgain(main);
        AppTestSupport.shot(calendar, "schedule_calendar");
        Screens.clickRow((ListView) AppTestSupport.find(calendar, "list"), "Weekly sync");
        Activity info = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(info, "schedule_item");
        Screens.clickRow((ListView) AppTestSupport.find(calendar, "list"), "Budget meeting");
        Activity meeting = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(meeting, "schedule_meeting");
        AppTestSupport.click(meeting, "action_more");
        AppTestSupport.settle(300);
        // The more menu is a popup window rather than an activity. Its content view is fetched
        // from the application shadow and drawn by hand.
        android.view.View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each dimension is raised to at least 1, because Bitmap.createBitmap rejects a zero width
        // or height, as an unmeasured popup view would give.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(more.getWidth(), 1), Math.max(more.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        more.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/schedule_meeting_more.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The label is again given in Unicode escapes. It is tapped on the calendar, not on the
        // meeting screen, and next returns the list screen it starts.
        AppTestSupport.tapText(AppTestSupport.root(calendar), "\u5217\u8868", true);
        Activity list = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(list, "schedule_list");
    }

    /**
     * Opens Schedule from the workbench again and waits for the calendar screen to start and load
     * before returning it.
     */
    static Activity openScheduleAgain(MainActivity main) throws Exception {
        Screens.openFromWorkbench(main, "Schedule");
        Activity calendar = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        return calendar;
    }

    @Test
    public void news() throws Exception {
        com.branoro.stub.modules.NewsEndpoints n = AppTestSupport.servers().modules.news;
        AppTestSupport.servers().platform.publishModule("com.branoro.news", "News", "office", "1.0.0", "1", null).fixed = true;
        // One document is added to each of four categories. The "in" document's title is the one
        // tapped on the internal tab later.
        n.addDoc("recommend", "Quarterly results are out", "<p>Results</p>", "bob", "/img/r.png");
        n.addDoc("head", "Carousel story", "<p>b</p>", "bob", "/img/h.png");
        n.addDoc("in", "New canteen opens", "<p>c</p>", "bob", "/img/i.png");
        n.addDoc("out", "Market outlook", "<p>d</p>", "bob", "/img/o.png");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Screens.openFromWorkbench(main, "News");
        Activity news = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        AppTestSupport.shot(news, "news_headlines");
        AppTestSupport.tapText(AppTestSupport.root(news), news.getString(R.string.news_tab_innews), true);
        AppTestSupport.settle(1500);
        AppTestSupport.shot(news, "news_internal");
        AppTestSupport.tapText(AppTestSupport.root(news), "New canteen opens", true);
        Activity article = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(article, "news_article");
    }

    /** The lock tests' steps (com.branoro.activity.ShellSteps): a finger drawing, a dialog's OK. */
    static Object shellStep(String name, Class<?>[] types, Object... args) throws Exception {
        // The step is looked up by name and exact parameter types. A missing class or a signature
        // mismatch throws ClassNotFoundException or NoSuchMethodException.
        Method step = Class.forName("com.branoro.activity.ShellSteps").getDeclaredMethod(name, types);
        step.setAccessible(true);
        // The receiver is null, so the step must be static. Any exception the step throws comes
        // back wrapped in InvocationTargetException.
        return step.invoke(null, args);
    }

    static void draw(Activity screen, int... dots) throws Exception {
        // Passes the screen's lock_view and the dot indices to the draw step, whose parameter
        // types must match LockPatternView and int[].
        shellStep("draw", new Class<?>[]{com.branoro.widget.lock.LockPatternView.class, int[].class}, AppTestSupport.find(screen, "lock_view"), dots);
    }

    @Test
    public void gestureLock() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.click(main, "nav_setting");
        Activity setting = AppTestSupport.openNext(5000);
        AppTestSupport.click(setting, "setting_account_ll");
        Activity account = AppTestSupport.openNext(5000);
        AppTestSupport.click(account, "setting_gesture_psw");
        Activity lock = AppTestSupport.openNext(5000);
        AppTestSupport.click(lock, "setting_lock_switch");
        AppTestSupport.settle(300);
        // Turning the switch on raises a password dialog. The dialog step returns it, and its
        // input field is looked up by resource name in the lock screen's package.
        android.app.Dialog password = (android.app.Dialog) shellStep("dialog", new Class<?>[0]);
        ((EditText) password.findViewById(lock.getResources().getIdentifier("input_password", "id", lock.getPackageName()))).setText("alice1234");
        shellStep("confirm", new Class<?>[0]);
        Activity set = AppTestSupport.openNext(5000);
        AppTestSupport.shot(set, "lock_set");
        // The same pattern, dots 0, 3, 6 and 7, is drawn twice: once to set it and once to confirm
        // it.
        draw(set, 0, 3, 6, 7);
        AppTestSupport.shot(set, "lock_set_confirm");
        draw(set, 0, 3, 6, 7);
        AppTestSupport.settle(700);
        // Each pending started intent is taken until nextStarted returns null after 300 ms. This
        // ensures the openNext calls below see only what the new splash starts.
        while (AppTestSupport.nextStarted(300) != null) {
            // the screens setting the lock left behind
        }
        // the app started again from the launcher asks the pattern
        Robolectric.buildActivity(com.branoro.activity.SplashActivity.class).setup();
        // The first wait, up to 20 s, is for the screen the splash starts. The unlock screen is
        // the one started after it.
        AppTestSupport.openNext(20000);
        Activity unlock = AppTestSupport.openNext(3000);
        AppTestSupport.shot(unlock, "lock_unlock");
    }

    /** The phone's media index as the pickers query it: the files the tour put on the phone. */
    public static class MediaIndex extends android.content.ContentProvider {
        /**
         * Both fields are static and are set by the test before the provider is registered, so
         * query reads whatever files the test put there.
         */
        static File document, picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A URI whose path contains "images" is answered with the picture, and any other URI
            // with the document.
            File file = uri.getPath().contains("images") ? picture : document;
            // When the caller gives no projection, the id, path, size and modified-time columns
            // are used.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data", "_size", "date_modified"};
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Each column is filled by name: _data gets the path, _size the length in bytes,
                // date_modified the seconds from lastModified (5000 ms gives 5), and _id is 1. Any
                // other column gets the file name.
                row[i] = columns[i].equals("_data") ? file.getPath() : columns[i].equals("_size") ? file.length()
                        : columns[i].equals("date_modified") ? file.lastModified() / 1000 : columns[i].equals("_id") ? 1 : file.getName();
            }
            // Every query returns exactly this one row, whatever the selection, arguments or sort
            // order.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The provider answers queries only. It reports no type, inserts nothing and changes
            // no rows.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filePickers() throws Exception {
        // the phone's storage is mounted, with a report and a photo on it
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is reported as mounted first, so the pickers treat the external storage
        // directory as readable.
        File file = new File(Environment.getExternalStorageDirectory(), "report.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("quarterly report");
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4CAF50);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        java.nio.file.Files.write(photo.toPath(), png.toByteArray());
        // The provider's files are set before setupContentProvider, because query reads the static
        // fields.
        MediaIndex.document = file;
        MediaIndex.picture = photo;
        // Registering under the authority "media", which MediaStore content URIs use, sends the
        // pickers' media queries to MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            bob.login("bob", "bob1234", "pc");
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "send me the report");
            AppTestSupport.settle(2000);
            AppTestSupport.tapText(AppTestSupport.root(main), "send me the report", true);
            Activity chat = AppTestSupport.openNext(5000);
            // The chat's file button opens the picker, whose first page is shot as the documents
            // view.
            AppTestSupport.click(chat, "btn_file");
            Activity picker = AppTestSupport.openNext(5000);
            AppTestSupport.settle(1500);
            AppTestSupport.shot(picker, "picker_documents");
            android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) AppTestSupport.find(picker, "picker_category_pager");
            // The second page of the category pager is shot as the images view.
            pages.setCurrentItem(1);
            AppTestSupport.settle(1500);
            AppTestSupport.shot(picker, "picker_images");
            // picker_all switches to browsing the phone, where report.txt is tapped before the
            // last shot.
            AppTestSupport.click(picker, "picker_all");
            AppTestSupport.settle(1000);
            AppTestSupport.tapText(AppTestSupport.root(picker), "report.txt", true);
            AppTestSupport.shot(picker, "picker_phone");
        } finally {
            bob.close();
        }
    }
}

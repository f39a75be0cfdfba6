/*
 * Drives the red-packet screens of the started app under Robolectric. alice is logged in through
 * AppTestSupport, bob is a RawImClient on the local IM port, and the lucky-money endpoints of the
 * test servers record every packet. The sending tests go from a chat's extra panel to the packet
 * screen and submit. They then read the packet the server recorded with lastPacket and the wallet
 * URL from the web screen the app starts. submitToWallet keeps that screen's intent, so
 * walletAnswers must be called after it to load the wallet page and hand its payResult to the
 * app's wallet plugin. The history and opening tests make packets directly through
 * SignedRestManager and mark them paid with WalletPaid.pay. Screens the app only starts are built
 * by hand from the started intent, and their results are handed back with receiveResult.
 */
package com.branoro.luckymoney;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.activity.MainActivity;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.activity.ChooseContactGroupActivity;
import com.branoro.luckymoney.activity.IntroduceActivity;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.model.RedEnvelopeResponse;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.RobRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SplitRedEnvelopeRequest;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.branoro.stub.modules.LuckyMoneyEndpoints;
import com.branoro.web.plugin.H5Page;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Red packets from a chat with bob: send one up to the wallet's payment page (the wallet answers
 * unpaid), open one bob sent, and leave a thank-you note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class LuckyMoneyJobsTest {
    /**
     * Set only by tests that chat with bob and closed after each test; it stays null in the
     * others, hence the check.
     */
    private RawImClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /** Logs in, bob writes, alice opens the chat from her session list. */
    Activity chatWithBob(String hello) throws Exception {
        // Logs alice in through the app's own screens up to the main activity.
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        // bob connects directly to the IM port 8090, using the key read from the app's resource
        // files.
        bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        bob.login("bob", "bob1234", "pc");
        // The text lands in alice's session list, where the tap below finds it.
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, hello);
        // Two seconds for the message to arrive and for the session list to show it.
        AppTestSupport.settle(2000);
        AppTestSupport.tapText(AppTestSupport.root(main), hello, true);
        // Returns the chat activity the tap started, waiting up to 5 s.
        return AppTestSupport.openNext(5000);
    }

    /**
     * Returns the newest packet on the server. Rids are scanned upward from 1 until one is
     * missing, so rids are taken to be numbered without gaps. It returns null if no packet exists
     * yet.
     */
    static LuckyMoneyEndpoints.Packet lastPacket() throws Exception {
        LuckyMoneyEndpoints lm = AppTestSupport.servers().modules.luckyMoney;
        LuckyMoneyEndpoints.Packet last = null;
        for (int rid = 1; lm.packet(rid) != null; rid++) last = lm.packet(rid);
        return last;
    }

    /** The web screen the app opened last to pay at the wallet (submitToWallet). */
    private static Intent payScreen;

    /** Submits the packet and returns the wallet page the app opens to pay for it. */
    static String submitToWallet(Activity create) throws Exception {
        AppTestSupport.click(create, "summit_btn");
        AppTestSupport.settle(1500);
        Intent pay = AppTestSupport.nextStarted(5000);
        assertNotNull(pay);
        // The payment page opens in the app's module web screen, which carries the wallet URL in
        // an H5WalletInfo extra.
        assertEquals("com.branoro.activity.ModuleWebActivity", pay.getComponent().getClassName());
        // Kept for walletAnswers, which reads it and so must run after this.
        payScreen = pay;
        return ((H5WalletInfo) pay.getSerializableExtra("h5WalletInfo")).getUrl();
    }

    /** The wallet's payment page in the web screen: its script gives the app's wallet plugin the wallet's answer. */
    static void walletAnswers(Activity create) throws Exception {
        AppTestSupport.serveWebService();
        H5Page wallet = H5Page.open(null, payScreen);
        // The page is fetched again over HTTP so that the wallet's answer can be read from its
        // script text.
        String page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(wallet.loadedUrl()).build())
                .execute().body().string();
        // The match is non-greedy and stops at line ends: the object ends at the first } followed
        // by ;, so payResult must be written on one line.
        java.util.regex.Matcher answer = java.util.regex.Pattern.compile("var payResult = (\\{.*?\\});").matcher(page);
        assertTrue(page, answer.find());
        // The extracted object is passed as the plugin call's single argument, as the page's
        // script would pass it. The app answers by closing the wallet screen.
        wallet.exec("MideaWalletPlugin", "payResult", new org.json.JSONArray().put(answer.group(1)).toString());
        assertTrue("wallet screen still open", wallet.activity.isFinishing());
    }

    @Test
    public void sendPacketsUpToPayment() throws Exception {
        Activity chat = chatWithBob("hello before a red packet");
        // btn_add opens the chat's extra panel, where the red-packet entry is then tapped by its
        // label.
        AppTestSupport.click(chat, "btn_add");
        AppTestSupport.settle(500);
        AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(R.string.chat_activity_red_packets), true);
        Activity create = AppTestSupport.next();
        // Opened from a chat with one person, the packet screen starts on the common type.
        assertEquals(RedEnvelopeType.Common, create.getIntent().getSerializableExtra("type"));

        // a common packet to bob: 2.50 yuan
        ((EditText) AppTestSupport.find(create, "total_et")).setText("2.50");
        // The sum line follows the typed total, shown with a yuan sign.
        assertEquals("\u00A52.50", ((TextView) AppTestSupport.find(create, "sum_tv")).getText().toString());
        String url = submitToWallet(create);
        LuckyMoneyEndpoints.Packet common = lastPacket();
        // The server records the packet before payment: common type, 2.50 for bob, and not yet
        // paid.
        assertEquals(RedEnvelopeType.Common.getType(), common.type);
        assertEquals(0, common.total.compareTo(new BigDecimal("2.50")));
        assertEquals("bob", common.receivedId);
        assertFalse(common.paid);
        // The wallet URL is the base_new_wallet resource plus the payment page. packId and amount
        // are each followed by &, so 2.50 must appear as exactly 250 fen, and the rid cannot match
        // the start of a longer number.
        assertTrue(url, url.startsWith(create.getString(R.string.base_new_wallet) + "hongbao/payPwd.htm?"));
        assertTrue(url, url.contains("packId=" + common.rid + "&") && url.contains("amount=250&"));

        // the wallet answers unpaid: the packet screen stays, with the wallet's reason
        walletAnswers(create);
        // The toast shows the wallet's code in brackets, followed by its message.
        assertEquals("[31]unpaid", ShadowToast.getTextOfLatestToast());
        assertFalse(common.paid);
        // An unpaid answer keeps the create screen open for another try.
        assertFalse(create.isFinishing());

        // switched to a lucky packet (one share in a chat of two): 3.00 yuan in all
        AppTestSupport.click(create, "type1_tv");
        AppTestSupport.settle(300);
        ((EditText) AppTestSupport.find(create, "total_et")).setText("3.00");
        // type1_tv selects the lucky type. Submitting again creates a new packet, which lastPacket
        // now returns.
        url = submitToWallet(create);
        LuckyMoneyEndpoints.Packet lucky = lastPacket();
        assertEquals(RedEnvelopeType.Lucky.getType(), lucky.type);
        assertEquals(1, lucky.quantity);
        assertEquals(0, lucky.total.compareTo(new BigDecimal("3.00")));
        // 3.00 yuan goes to the wallet as 300 fen, under the newer packet's rid.
        assertTrue(url, url.contains("packId=" + lucky.rid + "&") && url.contains("amount=300&"));
    }

    /** 0.29 yuan, whose product by 100 falls just below 29, goes to the wallet as 29 fen. */
    @Test
    public void walletAmountIsTheWholeTotalInFen() throws Exception {
        Activity chat = chatWithBob("hello before a small red packet");
        AppTestSupport.click(chat, "btn_add");
        AppTestSupport.settle(500);
        AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(R.string.chat_activity_red_packets), true);
        Activity create = AppTestSupport.next();
        ((EditText) AppTestSupport.find(create, "total_et")).setText("0.29");
        String url = submitToWallet(create);
        // In double arithmetic 0.29 * 100 is 28.999999999999996, which a plain cast to int would
        // turn into 28. The URL must still carry 29.
        assertTrue(url, url.contains("amount=29&"));
    }

    @Test
    public void openReceivedPacketAndThank() throws Exception {
        // bob packs and pays a common packet of 1.20 for alice, and sends it in their chat
        SignedRestManager manager = SignedRestManager.getInstance(RuntimeEnvironment.getApplication());
        // bob's packet is made through the app's signed REST client rather than through the UI.
        PackRedEnvelopeRequest pack = new PackRedEnvelopeRequest();
        pack.setJid("bob");
        pack.setReceived_id("alice");
        pack.setType(String.valueOf(RedEnvelopeType.Common.getType()));
        pack.setQuantity("1");
        pack.setTotal_amount("1.20");
        pack.setMessage("For the coffee");
        // Called for its effect before the first REST request; its result is not needed.
        AppTestSupport.servers();
        // blockingFirst waits for the first response of the RxJava stream, which carries the new
        // rid.
        RedEnvelopeResponse packed = manager.getRestClient().packRedEnvelope(manager.signParams(pack)).blockingFirst();
        int rid = packed.getData().getRid();
        // Marks the packet paid on the server, as the wallet would after payment.
        WalletPaid.pay(AppTestSupport.servers().modules.luckyMoney, rid);

        Activity chat = chatWithBob("a packet follows");
        // A red-packet chat message, type 1 subtype 3, has a JSON body with the rid, greeting,
        // packet type, send record and sender. The greeting is the text alice taps in the chat.
        JsonObject body = new JsonObject();
        body.addProperty("rid", rid);
        body.addProperty("message", "For the coffee");
        body.addProperty("lmType", RedEnvelopeType.Common.getType());
        body.addProperty("sendRecordId", packed.getData().getSendRecordId());
        body.addProperty("sendId", "bob");
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 3, body.toString());
        AppTestSupport.settle(2000);
        AppTestSupport.tapText(AppTestSupport.root(chat), "For the coffee", true);
        Activity unpack = AppTestSupport.next();
        AppTestSupport.settle(1500);
        // Opening the packet records alice's open on the server. A one-share common packet gives
        // her the whole 1.20.
        AppTestSupport.click(unpack, "unpack_sticker");
        AppTestSupport.settle(1500);
        LuckyMoneyEndpoints.Packet p = AppTestSupport.servers().modules.luckyMoney.packet(rid);
        assertEquals(1, p.opens.size());
        assertEquals("alice", p.opens.get(0).jid);
        assertEquals(0, p.opens.get(0).amount.compareTo(new BigDecimal("1.20")));

        // Opening leads on to the result screen, where the thank-you entry is found by its label.
        Activity show = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.tapText(AppTestSupport.root(show), show.getString(R.string.lm_message), true);
        Intent request = AppTestSupport.nextStarted(3000);
        // The note screen is only requested by an intent, so it is built from that intent to reach
        // its fields and its result.
        Activity note = Robolectric.buildActivity(AppTestSupport.activityClass(request), request).setup().get();
        ((EditText) AppTestSupport.find(note, "message_content")).setText("Thanks Bob!");
        AppTestSupport.click(note, "message_send");
        // Sending the note finishes its screen with a result.
        assertTrue(note.isFinishing());
        // The note's result is handed back to the result screen by hand, which then sends the note
        // to the server.
        shadowOf(show).receiveResult(request, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        AppTestSupport.settle(1500);
        // The note is stored on alice's open record of the packet.
        assertEquals("Thanks Bob!", p.opens.get(0).message);
    }

    /**
     * Creates a packet through the signed REST client and returns its rid. Without a following
     * WalletPaid.pay it stays unpaid.
     */
    static int pack(SignedRestManager manager, String from, String to, RedEnvelopeType type, int quantity, String total) {
        PackRedEnvelopeRequest pack = new PackRedEnvelopeRequest();
        pack.setJid(from);
        pack.setReceived_id(to);
        pack.setType(String.valueOf(type.getType()));
        pack.setQuantity(String.valueOf(quantity));
        pack.setTotal_amount(total);
        pack.setMessage("history");
        return manager.getRestClient().packRedEnvelope(manager.signParams(pack)).blockingFirst().getData().getRid();
    }

    @Test
    public void sentAndReceivedHistoryWithTotalsAndIntroduction() throws Exception {
        LuckyMoneyEndpoints lm = AppTestSupport.servers().modules.luckyMoney;
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        SignedRestManager manager = SignedRestManager.getInstance(RuntimeEnvironment.getApplication());
        WalletPaid.pay(lm, pack(manager, "alice", "bob", RedEnvelopeType.Common, 1, "2.00"));
        WalletPaid.pay(lm, pack(manager, "alice", "team1", RedEnvelopeType.Lucky, 2, "5.00"));
        pack(manager, "alice", "bob", RedEnvelopeType.Common, 1, "9.00");   // never paid: not in the totals
        int fromBob = pack(manager, "bob", "alice", RedEnvelopeType.Common, 1, "0.80");
        WalletPaid.pay(lm, fromBob);
        // alice robs and then splits bob's 0.80 packet through the same REST client.
        RobRedEnvelopeRequest rob = new RobRedEnvelopeRequest();
        rob.setJid("alice");
        rob.setRid(String.valueOf(fromBob));
        manager.getRestClient().robRedEnvelope(manager.signParams(rob)).blockingFirst();
        SplitRedEnvelopeRequest split = new SplitRedEnvelopeRequest();
        split.setJid("alice");
        split.setRid(String.valueOf(fromBob));
        manager.getRestClient().splitRedEnvelope(manager.signParams(split)).blockingFirst();
        // what the server holds for alice this year
        int sentCount = 0, receivedCount = 0;
        // The expected totals come from the server's records rather than fixed numbers. Paid
        // packets sent by alice and every open by her are counted. With only the packets above,
        // that gives two packets sent for 7.00, the 9.00 one being unpaid.
        BigDecimal sent = BigDecimal.ZERO, received = BigDecimal.ZERO;
        for (int rid = 1; lm.packet(rid) != null; rid++) {
            LuckyMoneyEndpoints.Packet p = lm.packet(rid);
            if (p.jid.equals("alice") && p.paid) {
                sentCount++;
                sent = sent.add(p.total);
            }
            for (LuckyMoneyEndpoints.Open o : p.opens) {
                if (o.jid.equals("alice")) {
                    receivedCount++;
                    received = received.add(o.amount);
                }
            }
        }

        // the red-packet home page, as the wallet page's "openAppLuckyMoney" opens it
        Activity home = Robolectric.buildActivity(com.branoro.luckymoney.activity.MainActivity.class,
                new Intent().setClassName(main, "com.branoro.luckymoney.activity.MainActivity")).setup().get();
        // The home page was built directly from an explicit intent naming its class. Each entry is
        // reached by tapping its label.
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_send_luckymoney), true);
        Activity sentScreen = AppTestSupport.next();
        AppTestSupport.settle(1500);
        // The expected total goes through the app's formatDecimal, so it is compared in the
        // screen's own format.
        assertEquals(StringUtil.formatDecimal(sent.doubleValue()), ((TextView) AppTestSupport.find(sentScreen, "lm_sended_money_sum")).getText().toString());
        assertEquals(String.valueOf(sentCount), ((TextView) AppTestSupport.find(sentScreen, "lm_sended_luckymoney_number")).getText().toString());
        AppTestSupport.settle(300);

        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_received_luckymoney), true);
        Activity receivedScreen = AppTestSupport.next();
        AppTestSupport.settle(1500);
        assertEquals(StringUtil.formatDecimal(received.doubleValue()), ((TextView) AppTestSupport.find(receivedScreen, "lm_received_money_sum")).getText().toString());
        assertEquals(String.valueOf(receivedCount), ((TextView) AppTestSupport.find(receivedScreen, "lm_received_luckymoney_number")).getText().toString());
        AppTestSupport.settle(300);

        // the introduction is a sentence, not a button; the records entry goes by their name
        assertFalse(AppTestSupport.find(home, "lm_main_directional_luckymoney_introduction") instanceof android.widget.Button);
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_directional_luckymoney_introduction), true);
        assertEquals(IntroduceActivity.class.getName(), AppTestSupport.next().getClass().getName());
        // The records entry is only tapped; nothing is asserted about what it opens.
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_luckymoney), true);

        // back sits in the title bar, beside the title alone, and leaves the page
        android.view.View back = AppTestSupport.find(home, "lm_main_back");
        // The back control's parent holds exactly one text, the page title.
        assertEquals(java.util.Arrays.asList(home.getString(R.string.lm_luckymoney)), AppTestSupport.textList((android.view.View) back.getParent()));
        AppTestSupport.settle(300);
        back.performClick();
        AppTestSupport.settle(300); // butterknife takes clicks again once the looper has run
        // Clicking back finishes the home page.
        assertTrue(home.isFinishing());
    }

    /** The introduction screen is titled as the entry that opens it. */
    @Test
    public void introductionScreenIsTitled() throws Exception {
        // alice is logged in first, as in the other tests, before the screen is built.
        AppTestSupport.startToMain("alice", "alice1234");
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // The title is read from the custom action bar that the activity sets up.
        assertEquals(intro.getString(R.string.lm_directional_luckymoney_introduction),
                intro.getCustomActionBar().getTitleView().getText().toString());
    }

    /** The sent history lists the packets its totals count: a packet the wallet left unpaid was never sent. */
    @Test
    public void sentHistoryListsWhatItsTotalsCount() throws Exception {
        LuckyMoneyEndpoints lm = AppTestSupport.servers().modules.luckyMoney;
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        SignedRestManager manager = SignedRestManager.getInstance(RuntimeEnvironment.getApplication());
        WalletPaid.pay(lm, pack(manager, "alice", "bob", RedEnvelopeType.Common, 1, "4.00"));
        pack(manager, "alice", "bob", RedEnvelopeType.Common, 1, "6.00");   // left unpaid at the wallet

        Activity home = Robolectric.buildActivity(com.branoro.luckymoney.activity.MainActivity.class,
                new Intent().setClassName(main, "com.branoro.luckymoney.activity.MainActivity")).setup().get();
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_my_send_luckymoney), true);
        Activity sentScreen = AppTestSupport.next();
        AppTestSupport.settle(1500);
        // The rows live in the refreshable list inside the pull-to-refresh view.
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppTestSupport.find(sentScreen, "pullToRefreshListView")).getRefreshableView();
        // Header and footer views are left out, so only packet rows are counted.
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        String counted = ((TextView) AppTestSupport.find(sentScreen, "lm_sended_luckymoney_number")).getText().toString();
        assertEquals(counted, String.valueOf(rows));
        // The unpaid 6.00 packet must not appear in any row. On failure, the message lists the
        // texts found.
        assertFalse(AppTestSupport.texts(list), AppTestSupport.texts(list).contains("6.00"));
    }

    @Test
    public void directPacketToChosenGroupMember() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        com.branoro.activity.GroupPaths.syncOrganization("bob");
        // Holds the peer connections, which the finally block closes even when an assertion fails.
        com.branoro.activity.GroupPaths peers = new com.branoro.activity.GroupPaths();
        try {
            RawImClient bob = peers.peer("bob", "pc");
            // bob creates Packet club, with alice and carol as the other members.
            String team = com.branoro.activity.GroupPaths.createGroup(bob, "Packet club", null, "alice", "carol");
            // A message in the group, addressed with the team id as both target and sid.
            bob.sendMsg(team, team, "team_g", 1, 1, "who is buying lunch");
            AppTestSupport.settle(2000);
            Activity groups = com.branoro.activity.GroupPaths.openGroupList(main);
            AppTestSupport.tapText(AppTestSupport.root(groups), "Packet club");
            Activity chat = AppTestSupport.openNext(5000);
            AppTestSupport.settle(1000);
            AppTestSupport.click(chat, "btn_add");
            AppTestSupport.settle(500);
            AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(R.string.chat_activity_red_packets), true);
            Activity create = AppTestSupport.next();

            // a direct packet of 1.50 for one member, chosen from the group's members
            AppTestSupport.click(create, "type3_tv");
            // type3_tv selects the direct type. Quantity and total are then set for one share of
            // 1.50.
            AppTestSupport.settle(300);
            ((EditText) AppTestSupport.find(create, "quantity_et")).setText("1");
            ((EditText) AppTestSupport.find(create, "total_et")).setText("1.50");
            // Submitting a direct packet first asks for a receiver, so the started screen is the
            // member chooser rather than the wallet.
            AppTestSupport.click(create, "summit_btn");
            Intent chooseIntent = AppTestSupport.nextStarted(3000);
            assertEquals(ChooseContactGroupActivity.class.getName(), chooseIntent.getComponent().getClassName());
            Activity choose = Robolectric.buildActivity(AppTestSupport.activityClass(chooseIntent), chooseIntent).setup().get();
            AppTestSupport.settle(1500);
            android.widget.GridView members = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) AppTestSupport.find(choose, "gv_members")).getRefreshableView();
            // bob's grid position is found by matching each item's uid.
            int chosen = -1;
            for (int i = 0; i < members.getCount(); i++) {
                if ("bob".equals(((com.branoro.commonui.model.UserInfo) members.getItemAtPosition(i)).getUid())) chosen = i;
            }
            // If bob is missing, the message reports how many members were listed.
            assertTrue(members.getCount() + " members", chosen >= 0);
            members.performItemClick(null, chosen, chosen);
            AppTestSupport.click(choose, "btn_sure");
            // The chooser's result is handed back to the create screen, which then packs the
            // packet and starts the payment page.
            shadowOf(create).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
            AppTestSupport.settle(1500);

            Intent pay = AppTestSupport.nextStarted(5000);
            assertNotNull(pay);
            LuckyMoneyEndpoints.Packet direct = lastPacket();
            assertEquals(RedEnvelopeType.Direct.getType(), direct.type);
            // receivedIds holds the uid of the chosen member.
            assertEquals("bob", direct.receivedIds);
            assertEquals(0, direct.total.compareTo(new BigDecimal("1.50")));
            String url = ((H5WalletInfo) pay.getSerializableExtra("h5WalletInfo")).getUrl();
            // 1.50 yuan goes to the wallet as 150 fen.
            assertTrue(url, url.contains("packId=" + direct.rid + "&") && url.contains("amount=150&"));
        } finally {
            peers.close();
        }
    }
}

/*
 * Follows MideaWalletPlugin calls across two pages: the notes page starts a wallet action, the
 * test opens the started intent as a second H5Page, and an answer given there must close the
 * wallet screen and reach the first page's pending callback. The wallet URL is read from the
 * H5WalletInfo extra and points at the local test server on port 8093. A separate test sets the
 * pay channel to OTHER and checks that payResult is posted on the default EventBus instead, caught
 * by PayResultCatcher, which is registered only around that call.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.commonui.event.WalletPayResultEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.util.WebHelper;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.PayChannelType;
import com.branoro.web.WebAidlManger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: a module page pays through the wallet (MideaWalletPlugin payEcard): the wallet's page opens in a web screen of
 * its own, the wallet answers unpaid (payResult), the wallet screen closes and the paying page gets the refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaWalletPluginTest {

    @Test
    public void unpaidWalletAnswerReachesThePayingPage() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("MideaWalletPlugin", "payEcard", "[100]");
        Intent started = AppTestSupport.nextStarted(3000);
        assertNotNull("wallet page not opened", started);
        H5WalletInfo info = (H5WalletInfo) started.getSerializableExtra(WebHelper.EXTRA_H5_WALLET_INFO);
        // The URL must carry an access token and end with the amount, so 100 is appended as the
        // last parameter.
        assertTrue(info.getUrl(), info.getUrl().startsWith("http://127.0.0.1:8093/wallet/mxCard/mxCardPay.htm?accessToken="));
        assertTrue(info.getUrl(), info.getUrl().endsWith("&amount=100"));

        H5Page wallet = H5Page.open(page.main, started);
        assertEquals(info.getUrl(), wallet.loadedUrl());
        // payResult takes a JSON string; result 31 with retinfo unpaid must reach the paying page
        // as a failure whose message is "[31]unpaid", the result code in brackets before the info.
        JSONArray ack = wallet.exec("MideaWalletPlugin", "payResult", "[\"{\\\"result\\\":\\\"31\\\",\\\"retinfo\\\":\\\"unpaid\\\"}\"]");
        assertTrue(ack.toString(), ack.getBoolean(0));
        // isFinishing shows the wallet activity was told to finish once it had answered.
        assertTrue("wallet screen still open", wallet.activity.isFinishing());

        JSONArray paid = page.result(page.lastId("MideaWalletPlugin"));
        assertNotNull(paid);
        assertFalse(paid.toString(), paid.getBoolean(0));
        assertEquals("[31]unpaid", H5Page.message(paid));

        // openAppTransfer must answer with a false flag in this setup.
        JSONArray transfer = page.exec("MideaWalletPlugin", "openAppTransfer", "[]");
        assertFalse(transfer.toString(), transfer.getBoolean(0));
    }

    @Test
    public void h5WalletAnswerReachesThePageThatOpenedIt() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("MideaWalletPlugin", "openH5Wallet",
                "[{\"url\":\"http://127.0.0.1:8093/wallet/pay.htm\",\"method\":\"get\",\"params\":\"{\\\"order\\\":\\\"77\\\"}\"}]");
        Intent started = AppTestSupport.nextStarted(3000);
        assertNotNull("wallet page not opened", started);
        H5WalletInfo info = (H5WalletInfo) started.getSerializableExtra(WebHelper.EXTRA_H5_WALLET_INFO);
        // The params JSON string becomes the query string of a get request, so order 77 turns into
        // ?order=77 on the given URL.
        assertEquals("http://127.0.0.1:8093/wallet/pay.htm?order=77", info.getUrl());

        H5Page wallet = H5Page.open(page.main, started);
        // Unlike payResult, h5WalletResult takes a JSON object, and the opening page receives it
        // as a success whose message keeps retinfo.
        JSONArray ack = wallet.exec("MideaWalletPlugin", "h5WalletResult", "[{\"result\":\"31\",\"retinfo\":\"unpaid\"}]");
        assertTrue(ack.toString(), ack.getBoolean(0));
        assertTrue("wallet screen still open", wallet.activity.isFinishing());
        JSONArray answer = page.result(page.lastId("MideaWalletPlugin"));
        assertNotNull(answer);
        assertTrue(answer.toString(), answer.getBoolean(0));
        assertEquals("unpaid", ((JSONObject) H5Page.message(answer)).getString("retinfo"));
    }

    @Test
    public void luckyMoneyAndEcardOpenTheirScreens() throws Exception {
        H5Page page = H5Page.openNotes();
        assertTrue(page.exec("MideaWalletPlugin", "openAppLuckyMoney", "[]").getBoolean(0));
        Intent lucky = AppTestSupport.nextStarted(2000);
        assertEquals(com.branoro.luckymoney.activity.MainActivity.class, AppTestSupport.activityClass(lucky));

        assertTrue(page.exec("MideaWalletPlugin", "openAppEcard", "[]").getBoolean(0));
        Intent ecard = AppTestSupport.nextStarted(2000);
        assertNotNull("e-card not opened", ecard);
        assertEquals("com.branoro.wallet.ecard", ecard.getStringExtra(WebHelper.EXTRA_IDENTIFIER));
    }

    public static class PayResultCatcher {
        /**
         * Written on the EventBus delivery thread and read by the test afterwards, so the field is
         * volatile.
         */
        volatile String result;

        @Subscribe
        public void onEvent(WalletPayResultEvent event) {
            result = event.getResult();
        }
    }

    @Test
    public void otherChannelPayResultIsPostedToTheApp() throws Exception {
        H5Page page = H5Page.openNotes();
        // With the pay channel set to OTHER, payResult is expected to post the raw JSON string as
        // a WalletPayResultEvent.
        WebAidlManger.getInterface().getIWallet().setPayChannel(PayChannelType.OTHER);
        PayResultCatcher catcher = new PayResultCatcher();
        EventBus.getDefault().register(catcher);
        try {
            page.exec("MideaWalletPlugin", "payResult", "[\"{\\\"result\\\":\\\"0\\\"}\"]");
            // Settling lets the posted event reach the catcher before it is unregistered.
            AppTestSupport.settle(200);
        } finally {
            // Unregistering in finally keeps the catcher from receiving events during later tests.
            EventBus.getDefault().unregister(catcher);
        }
        assertEquals("{\"result\":\"0\"}", catcher.result);
    }
}

/*
 * Tests the red-packet client against a local stub server over signed requests, covering four
 * cases: signing and tampering, amount and count limits, random share splitting, and the
 * grab-then-open flow. Each test gets a freshly started server and a freshly built
 * SignedRestManager whose base URL points at it. Requests are built as request objects, turned
 * into a signed parameter map by signParams, and sent through getRestClient(). Tests then block on
 * the first response and compare its code. Some checks read the server's private state through
 * reflection or through the server's public luckyMoney field.
 */
package com.branoro.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.model.BaseResponse;
import com.branoro.luckymoney.model.RedEnvelopeResponse;
import com.branoro.luckymoney.model.SplitResponse;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.RobRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SplitRedEnvelopeRequest;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.stub.modules.LuckyMoneyEndpoints;
import com.branoro.stub.modules.ModulesStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Red packets: every request is signed (MD5 over the sorted parameters, appKey and a nonce that is
 * fetched once and reused), the server checks it; amount and count limits; grab then open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuckyMoneyRulesTest {

    /**
     * The test's own server instance; tests read its luckyMoney endpoints directly to inspect and
     * change packet state.
     */
    ModulesStubServer server;
    SignedRestManager manager;

    /**
     * The order matters: the singleton is cleared before getInstance so a new manager is built,
     * and only then is its base URL overwritten.
     */
    @Before
    public void setUp() throws Exception {
        // The server is given the same app key resource the client signs with, so the signatures
        // it checks can match.
        server = new ModulesStubServer(0, RuntimeEnvironment.getApplication().getString(R.string.base_appkey)).start();
        // Nulling the static instance field stops one test's manager, and the nonce it cached,
        // from leaking into the next test.
        Field instance = SignedRestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = SignedRestManager.getInstance(RuntimeEnvironment.getApplication());
        // Points the manager at this test's server under the /luckymoney/ path instead of its
        // configured address.
        Field baseUrl = SignedRestManager.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(manager, server.url("/luckymoney/"));
    }

    /**
     * Stopping the server after each test lets the next setUp start from empty packet and nonce
     * state.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A Direct packet also needs an explicit receiver list, so only that type gets received_ids
     * set.
     */
    PackRedEnvelopeRequest pack(RedEnvelopeType type, int quantity, String total) {
        PackRedEnvelopeRequest r = new PackRedEnvelopeRequest();
        r.setJid("alice");
        r.setReceived_id("team1");
        r.setType(String.valueOf(type.getType()));
        r.setQuantity(String.valueOf(quantity));
        r.setTotal_amount(total);
        r.setMessage("恭喜发财");
        if (type == RedEnvelopeType.Direct) {
            r.setReceived_ids("bob");
        }
        return r;
    }

    /**
     * Signs the request, sends it, and blocks for the first emission, returning just the response
     * code so limit cases fit on one line.
     */
    int packCode(RedEnvelopeType type, int quantity, String total) {
        TreeMap<String, String> map = manager.signParams(pack(type, quantity, total));
        return manager.getRestClient().packRedEnvelope(map).blockingFirst().getCode();
    }

    @Test
    public void signedRequestsShareOneNonceAndTamperingIsRefused() throws Exception {
        TreeMap<String, String> map = manager.signParams(pack(RedEnvelopeType.Lucky, 3, "3.00"));
        RedEnvelopeResponse ok = manager.getRestClient().packRedEnvelope(map).blockingFirst();
        assertTrue(ok.isSuccess());
        // The type string echoed in the response maps back to the same enum value that was sent.
        assertEquals(RedEnvelopeType.Lucky, RedEnvelopeType.getLmType(ok.getData().getType()));

        // a second request reuses the nonce of the first
        assertEquals(1, packCode(RedEnvelopeType.Common, 2, "4.00"));
        // Reads the server's private nonce map; after two signed requests exactly one entry means
        // the second request reused the first request's nonce.
        Field nonces = LuckyMoneyEndpoints.class.getDeclaredField("nonces");
        nonces.setAccessible(true);
        assertEquals(1, ((Map<?, ?>) nonces.get(server.luckyMoney)).size());

        // a value changed after signing no longer matches the signature
        TreeMap<String, String> tampered = manager.signParams(pack(RedEnvelopeType.Lucky, 3, "3.00"));
        // The map is changed after signParams has computed the signature, so the server recomputes
        // over 300.00 and rejects the request with code 4.
        tampered.put("total_amount", "300.00");
        assertEquals(4, manager.getRestClient().packRedEnvelope(tampered).blockingFirst().getCode());
    }

    @Test
    public void amountAndCountLimits() {
        // Code 1 is the success code here, matching the isSuccess response above.
        assertEquals(1, packCode(RedEnvelopeType.Lucky, 10, "2000.00"));
        // A single Lucky share of 200.01 is refused with 23, while 2000.00 over 10 shares passes.
        assertEquals(23, packCode(RedEnvelopeType.Lucky, 1, "200.01"));
        assertEquals(23, packCode(RedEnvelopeType.Common, 3, "750.00"));
        assertEquals(1, packCode(RedEnvelopeType.Direct, 1, "1000.00"));
        assertEquals(23, packCode(RedEnvelopeType.Lucky, 60, "10000.01"));
        // 0.02 split three ways leaves less than one cent per share, and the server answers 22.
        assertEquals(22, packCode(RedEnvelopeType.Lucky, 3, "0.02"));
        // Counts of 1001 and 0 both give 21; an amount with three decimals gives 20.
        assertEquals(21, packCode(RedEnvelopeType.Lucky, 1001, "1001.00"));
        assertEquals(21, packCode(RedEnvelopeType.Lucky, 0, "1.00"));
        assertEquals(20, packCode(RedEnvelopeType.Lucky, 2, "1.234"));
    }

    @Test
    public void luckySharesAddUpAndEachIsAtLeastOneCent() throws Exception {
        // Calls the server's private share splitter directly. With 1.00 over 100 shares the only
        // split that meets a one-cent floor is exactly 0.01 each, the tightest case.
        java.lang.reflect.Method m = LuckyMoneyEndpoints.class.getDeclaredMethod("randomShares", BigDecimal.class, int.class);
        m.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<BigDecimal> shares = (List<BigDecimal>) m.invoke(server.luckyMoney, new BigDecimal("1.00"), 100);
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal s : shares) {
            assertTrue(s.compareTo(new BigDecimal("0.01")) >= 0);
            sum = sum.add(s);
        }
        // compareTo is used rather than equals so that a sum like 1.000 still matches 1.00
        // regardless of scale.
        assertEquals(0, sum.compareTo(new BigDecimal("1.00")));
    }

    @Test
    public void grabThenOpenOnlyAfterPayment() {
        // Two Common shares over 2.00 should each be 1.00, which the opened amount below checks.
        RedEnvelopeResponse packed = manager.getRestClient()
                .packRedEnvelope(manager.signParams(pack(RedEnvelopeType.Common, 2, "2.00"))).blockingFirst();
        int rid = packed.getData().getRid();
        assertEquals("team1", packed.getData().getReceivedId());

        RobRedEnvelopeRequest rob = new RobRedEnvelopeRequest();
        rob.setJid("bob");
        rob.setRid(String.valueOf(rid));
        // Grabbing before the packet is marked paid returns 31.
        assertEquals(31, manager.getRestClient().robRedEnvelope(manager.signParams(rob)).blockingFirst().getCode());

        // Marks the packet paid in the server's state so grabbing can proceed.
        WalletPaid.pay(server.luckyMoney, rid);
        // The first grab by this user returns 11 and a repeat grab by the same user returns 12.
        assertEquals(11, manager.getRestClient().robRedEnvelope(manager.signParams(rob)).blockingFirst().getCode());
        assertEquals(12, manager.getRestClient().robRedEnvelope(manager.signParams(rob)).blockingFirst().getCode());

        SplitRedEnvelopeRequest split = new SplitRedEnvelopeRequest();
        split.setJid("bob");
        split.setRid(String.valueOf(rid));
        SplitResponse opened = manager.getRestClient().splitRedEnvelope(manager.signParams(split)).blockingFirst();
        // Opening returns 14 with the sender's jid and a share of 1.00 (2.00 / 2).
        assertEquals(14, opened.getCode());
        assertEquals("alice", opened.getData().getJid());
        assertEquals(1.00, opened.getData().getAmount(), 0.001);
        BaseResponse again = manager.getRestClient().splitRedEnvelope(manager.signParams(split)).blockingFirst();
        // A second open by the same user returns 15, and the packet must not record two opens.
        assertEquals(15, again.getCode());
        assertNotNull(server.luckyMoney.packet(rid));
        assertFalse(server.luckyMoney.packet(rid).opens.size() == 2);
    }
}

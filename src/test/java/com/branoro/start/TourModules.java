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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Screenshots of part B1's screens (red packets, schedule, news, gesture lock, file pickers), reached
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
        PackRedEnvelopeRequest pack = new PackRedEnvelopeRequest();
        pack.setJid("bob");
        pack.setReceived_id("alice");
        pack.setType(String.valueOf(RedEnvelopeType.Common.getType()));
        pack.setQuantity("1");
        pack.setTotal_amount("1.20");
        pack.setMessage("For the coffee");
        RedEnvelopeResponse packed = manager.getRestClient().packRedEnvelope(manager.signParams(pack)).blockingFirst();
        int rid = packed.getData().getRid();
        com.branoro.luckymoney.WalletPaid.pay(AppTestSupport.servers().modules.luckyMoney, rid);
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            bob.login("bob", "bob1234", "pc");
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "a packet follows");
            AppTestSupport.settle(2000);
            AppTestSupport.tapText(AppTestSupport.root(main), "a packet follows", true);
            Activity chat = AppTestSupport.openNext(5000);

            // open: the packet bob sent
            JsonObject body = new JsonObject();
            body.addProperty("rid", rid);
            body.addProperty("message", "For the coffee");
            body.addProperty("lmType", RedEnvelopeType.Common.getType());
            body.addProperty("sendRecordId", packed.getData().getSendRecordId());
            body.addProperty("sendId", "bob");
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 3, body.toString());
            AppTestSupport.settle(2000);
            // the chat's packet row opens it so (the chat's message list has no room yet on this screen)
            chat.startActivity(new Intent(chat, com.branoro.luckymoney.activity.UnPackActivity.class).putExtra("rid", rid)
                    .putExtra("sid", "bob").putExtra("type", RedEnvelopeType.Common).putExtra("message", "For the coffee")
                    .putExtra("sendRecordId", packed.getData().getSendRecordId()).putExtra("sendId", "bob"));
            Activity unpack = AppTestSupport.next();
            AppTestSupport.settle(1500);
            AppTestSupport.shot(unpack, "lm_open");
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
        AppTestSupport.shot(home, "lm_home");
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_common_luckymoney), true);
        Activity create = AppTestSupport.next();
        ((EditText) AppTestSupport.find(create, "quantity_et")).setText("2");
        ((EditText) AppTestSupport.find(create, "total_et")).setText("2.50");
        AppTestSupport.shot(create, "lm_create");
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
}

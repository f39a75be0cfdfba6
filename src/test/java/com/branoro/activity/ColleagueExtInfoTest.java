package com.branoro.activity;

import android.app.Activity;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.platform.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * Job: a colleague's extra info (emp/getExtInfoV2 on the contact server) on his card: the
 * signature he set on his own device is what alice reads there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ColleagueExtInfoTest {

    /** bob edits his signature from his own login (emp/updateSign with his token). */
    private static void bobSigns(String sign) throws Exception {
        PlatformStubServer platform = AppTestSupport.servers().platform;
        HttpURLConnection c = (HttpURLConnection) new URL(platform.getContactUrl() + "/emp/updateSign").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("accessToken", platform.login("bob"));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("appKey=branoroconnect01&uid=bob&sign=" + java.net.URLEncoder.encode(sign, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void colleaguesSignatureIsShownOnHisCard() throws Exception {
        bobSigns("Back on Monday");
        Activity card = VCardJobsTest.openCard("bob");
        assertEquals("Back on Monday", ((TextView) AppTestSupport.find(card, "nav_signature")).getText().toString());
        // not his own card: alice cannot edit it
        card.findViewById(card.getResources().getIdentifier("nav_signature", "id", card.getPackageName())).performClick();
        assertEquals(null, AppTestSupport.nextStarted(500));
    }
}

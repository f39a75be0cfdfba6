/*
 * Drives MideaFinancePlugin actions from a module page opened through H5Page and checks each
 * answer array, whose first element is the success flag and whose message H5Page.message extracts.
 * Storage and AES are checked by round trips on the same page, so each call relies on the one
 * before it. RSA output is checked only by its decoded length and by two calls giving different
 * results. Live detection and app update reach outside the page: the first through a started
 * activity whose result is delivered back, the second through the test platform server, which is
 * reset afterwards.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.start.StartedApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.start.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a module page keeps JSON, encrypts and decrypts, and reads the app's version (MideaFinancePlugin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaFinancePluginTest {

    @Test
    public void storeEncryptAndVersionFromTheModulePage() throws Exception {
        H5Page page = H5Page.openNotes();
        // saveJson takes a name and a JSON string; the escaped argument decodes to the array
        // ["draft","{\"n\":2}"], and getJson under the same name must return that stored text
        // unchanged.
        assertTrue(page.exec("MideaFinancePlugin", "saveJson", "[\"draft\",\"{\\\"n\\\":2}\"]").getBoolean(0));
        assertEquals("{\"n\":2}", H5Page.message(page.exec("MideaFinancePlugin", "getJson", "[\"draft\"]")));

        // The key and iv are 16 characters each, and the object is left open after "data":" so
        // each call below appends its own data and then closes both the object and the array.
        String key = "{\"key\":\"0123456789abcdef\",\"iv\":\"fedcba9876543210\",\"data\":\"";
        // The cipher text goes straight back into AESDecrypt with the same key and iv, so a
        // mismatch in either direction fails the round trip.
        String cipher = (String) H5Page.message(page.exec("MideaFinancePlugin", "AESEncrypt", "[" + key + "minutes\"}]"));
        assertEquals("minutes", H5Page.message(page.exec("MideaFinancePlugin", "AESDecrypt", "[" + key + cipher + "\"}]")));

        JSONArray version = page.exec("MideaFinancePlugin", "getVersionInfo", "[]");
        assertTrue(version.toString(), version.getBoolean(0));
        JSONObject info = (JSONObject) H5Page.message(version);
        // curVersion must equal the app's compiled version constant, not a value fetched from a
        // server.
        assertEquals(com.branoro.common.sdk.util.URL.APP_VERSION, info.getString("curVersion"));
    }

    @Test
    public void rsaEncryptsAndSignsTheSecurityKeyUrl() throws Exception {
        H5Page page = H5Page.openNotes();
        String first = (String) H5Page.message(page.exec("MideaFinancePlugin", "RSAEncrypt", "[{\"data\":\"4711\"}]"));
        String second = (String) H5Page.message(page.exec("MideaFinancePlugin", "RSAEncrypt", "[{\"data\":\"4711\"}]"));
        // Two encryptions of the same input must each decode to exactly 128 bytes and must differ
        // from each other.
        assertEquals(first, 128, Base64.decode(first, Base64.DEFAULT).length);
        assertNotEquals("padding is random", first, second);

        // The signed URL keeps the given host and passes keygroup and keyversion through
        // unchanged, adding a fixed asymmkeygroup, a source of 13 digits followed by 3 lowercase
        // letters or digits, and a signature that decodes to 128 bytes.
        JSONArray result = page.exec("MideaFinancePlugin", "getSecurityKeyUrl",
                "[{\"baseUrl\":\"https://keys.example.test/get\",\"keygroup\":\"7\",\"keyversion\":\"3\"}]");
        assertTrue(result.toString(), result.getBoolean(0));
        android.net.Uri url = android.net.Uri.parse((String) H5Page.message(result));
        assertEquals("keys.example.test", url.getHost());
        assertEquals("100000", url.getQueryParameter("asymmkeygroup"));
        assertEquals("7", url.getQueryParameter("keygroup"));
        assertEquals("3", url.getQueryParameter("keyversion"));
        assertTrue(url.getQueryParameter("source"), url.getQueryParameter("source").matches("\\d{13}[a-z0-9]{3}"));
        assertEquals(128, Base64.decode(url.getQueryParameter("signature"), Base64.DEFAULT).length);
    }

    @Test
    public void bioassayAnswersTheLiveDetectResult() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("MideaFinancePlugin", "bioassay", "[]");
        Intent detect = AppTestSupport.nextStarted(2000);
        assertNotNull("live detection not started", detect);
        assertEquals("com.livedetect.LiveDetectActivity", detect.getComponent().getClassName());
        // The launch settings must switch sound off; the default of true makes a missing key fail
        // this check.
        assertFalse(detect.getBundleExtra("comprehensive_set").getBoolean("openSound", true));

        // A passing detection: the result bundle carries check_pass and the picture bytes 1, 2, 3,
        // which Base64-encode to "AQID"; trim allows for a line break the encoder may append.
        Bundle check = new Bundle();
        check.putBoolean("check_pass", true);
        check.putByteArray("pic_result", new byte[]{1, 2, 3});
        page.deliver(detect, Activity.RESULT_OK, new Intent().putExtra("result", check));
        JSONArray result = page.result(page.lastId("MideaFinancePlugin"));
        assertTrue(result.toString(), result.getBoolean(0));
        JSONObject answer = new JSONObject((String) H5Page.message(result));
        assertTrue(answer.getBoolean("isSuccess"));
        assertEquals("AQID", answer.getString("imgUrl").trim());
    }

    @Test
    public void updateAppAsksThePlatformForANewVersion() throws Exception {
        H5Page page = H5Page.openNotes();
        // The platform server now offers version 9.0.0 with build 9000, which updateApp should
        // find and store.
        AppTestSupport.servers().platform.publishApp("9.0.0", 9000, "Faster sync", false, new byte[]{'P', 'K', 3, 4});
        try {
            JSONArray result = page.exec("MideaFinancePlugin", "updateApp", "[]");
            assertTrue(result.toString(), result.getBoolean(0));
            // The update check finishes in the background, so this polls up to 25 times at 200 ms
            // each, about five seconds, until the stored new-version info names 9.0.0.
            for (int i = 0; i < 25 && (PluginBean.getInstance(page.main).getNewVersionInfo() == null
                    || !"9.0.0".equals(PluginBean.getInstance(page.main).getNewVersionInfo().getVersion())); i++) {
                AppTestSupport.settle(200);
            }
            JSONObject info = (JSONObject) H5Page.message(page.exec("MideaFinancePlugin", "getVersionInfo", "[]"));
            assertEquals(info.toString(), "9.0.0", info.getString("newVersion"));
            assertEquals(9000, info.getInt("newBuild"));
        } finally {
            // Unpublishing in finally keeps a failed assertion from leaving the new version
            // visible to later tests.
            AppTestSupport.servers().platform.publishApp(null, 0, null, false, null);
        }
    }
}

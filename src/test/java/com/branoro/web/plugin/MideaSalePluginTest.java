/*
 * Checks MideaSalePlugin file reading: a file inside the notes module comes back Base64-encoded in
 * the message's base64 array, while a missing path and the app's own private file, given as an
 * absolute path or as a FileProvider7 URI, get a false flag. It also checks that showFeedback
 * starts FeedbackActivity.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.branoro.activity.FeedbackActivity;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.common.sdk.util.URL;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a module page reads its files as Base64 and opens the feedback screen (MideaSalePlugin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaSalePluginTest {

    @Test
    public void filesComeBackAsBase64AndFeedbackOpens() throws Exception {
        H5Page page = H5Page.openNotes();
        // The module path comes from URL.getModulePath, so the file read is the notes module's own
        // index.html, whose whole text is decoded and compared.
        String index = URL.getModulePath("com.branoro.notes") + "index.html";
        JSONArray result = page.exec("MideaSalePlugin", "getBase64s", "[\"" + index + "\"]");
        assertTrue(result.toString(), result.getBoolean(0));
        String encoded = ((JSONObject) H5Page.message(result)).getJSONArray("base64").getString(0);
        assertEquals("<html><body><h1>Notes</h1></body></html>", new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8"));
        // A path that does not exist must give a false flag rather than an empty entry.
        assertFalse(page.exec("MideaSalePlugin", "getBase64s", "[\"/no/such/file\"]").getBoolean(0));

        page.exec("MideaSalePlugin", "showFeedback", "[]");
        Intent feedback = AppTestSupport.nextStarted(2000);
        assertEquals(FeedbackActivity.class, AppTestSupport.activityClass(feedback));
    }

    @Test
    public void filesOutsideTheModulesAreNotRead() throws Exception {
        H5Page page = H5Page.openNotes();
        // The file sits in the app's private files directory, outside every module path, so both
        // ways of naming it must be refused.
        File own = new File(page.activity.getFilesDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(own);
        out.write("note".getBytes("UTF-8"));
        out.close();
        assertFalse(page.exec("MideaSalePlugin", "getBase64s", "[\"" + own.getAbsolutePath() + "\"]").getBoolean(0));
        assertFalse(page.exec("MideaSalePlugin", "getBase64s", "[\"" + FileProvider7.getUriForFile(page.activity, own) + "\"]").getBoolean(0));
    }
}

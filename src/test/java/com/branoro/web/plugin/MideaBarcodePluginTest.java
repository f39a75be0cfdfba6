package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import com.branoro.commonui.util.PluginUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a module page scans a code (MideaBarcodePlugin): the scan screen's answer comes back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaBarcodePluginTest {

    @Test
    public void cancelledScanReachesThePage() throws Exception {
        // the scanned code's way back to the page: ScanJobsTest.codeBackToTheModulePage
        H5Page page = H5Page.openNotes();
        page.exec("MideaBarcodePlugin", "scan", "[]");
        Intent scan = AppTestSupport.nextStarted(2000);
        assertEquals(CaptureActivity.class, AppTestSupport.activityClass(scan));
        page.deliver(scan, Activity.RESULT_CANCELED, null);
        assertFalse(page.result(page.lastId("MideaBarcodePlugin")).getBoolean(0));
    }

    @Test
    public void scanExtrasReachTheModuleOnce() throws Exception {
        // what the scan that opens the module leaves for it (the scanner's side is not in the tree)
        PluginUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setScanExtras("{\"table\":\"12\"}");
        H5Page page = H5Page.openNotes();
        JSONArray result = page.exec("MideaBarcodePlugin", "getScanExtra", "[]");
        assertTrue(result.toString(), result.getBoolean(0));
        assertEquals("{\"table\":\"12\"}", H5Page.message(result).toString());
        JSONArray again = page.exec("MideaBarcodePlugin", "getScanExtra", "[]");
        assertTrue(again.toString(), H5Page.message(again) == null || "".equals(H5Page.message(again)));
    }
}

/*
 * Drives PdfPlugin from a module page and checks which viewer each action starts. showPdf gets a
 * JSON array of url objects and must start PdfDisplayActivity with those urls, in order, as the
 * "pdfs" string list. showTxt must start TxtDisplayActivity with the url and title as extras.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branoro.activity.PdfDisplayActivity;
import com.branoro.activity.TxtDisplayActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Job: a module page shows a document's pages or a text file in the app's viewers (PdfPlugin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class PdfPluginTest {

    @Test
    public void pdfPagesAndTextOpenTheViewers() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("PdfPlugin", "showPdf", "[{\"url\":\"http://127.0.0.1:8091/a.png\"},{\"url\":\"http://127.0.0.1:8091/b.png\"}]");
        // Waits up to 2000 ms for the activity start that showPdf requests, then reads that
        // intent.
        Intent pdf = AppTestSupport.nextStarted(2000);
        assertEquals(PdfDisplayActivity.class, AppTestSupport.activityClass(pdf));
        ArrayList<String> pages = pdf.getStringArrayListExtra("pdfs");
        assertEquals(2, pages.size());
        // Index 1 holding b.png shows that page order follows the order of the JSON array, not
        // just the count.
        assertEquals("http://127.0.0.1:8091/b.png", pages.get(1));

        // The identifier field goes with the call, but only url and title are checked as extras.
        page.exec("PdfPlugin", "showTxt", "[{\"url\":\"http://127.0.0.1:8091/n.txt\",\"title\":\"Readme\",\"identifier\":\"com.branoro.notes\"}]");
        Intent txt = AppTestSupport.nextStarted(2000);
        assertEquals(TxtDisplayActivity.class, AppTestSupport.activityClass(txt));
        assertEquals("http://127.0.0.1:8091/n.txt", txt.getStringExtra("txt_url"));
        assertEquals("Readme", txt.getStringExtra("txt_title"));
    }
}

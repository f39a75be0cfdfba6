/*
 * Tests that the PDF and text viewers download a file and show it. served publishes the bytes as
 * an attachment of a news document on the test server and returns its download address; pdf builds
 * a small PDF with a chosen number of blank pages. Each test serves downloads, logs in, then
 * starts the viewer as its caller would: the PDF viewer by class name with a list of addresses,
 * the text viewer by its action with an address and a title.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.NewsEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Jobs: the PDF and text viewers, asked for as their callers ask (the H5 pdf plugin names the PDF
 * viewer; a news attachment opens the text viewer by its action), on files the server hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class FileViewersTest {

    static String served(String name, byte[] content) throws Exception {
        NewsEndpoints news = AppTestSupport.servers().modules.news;
        NewsEndpoints.Attachment file = news.addAttachment(news.addDoc("notice", "Files", "", "alice", ""), name, "", content, 0);
        // The address runs through the download proxy and names the attachment by its fdId.
        return "http://127.0.0.1:8093/mas-api/proxy?alias=mip.attachment.download&method=download&fdId=" + file.fdId;
    }

    /**
     * Object 1 is the catalog and object 2 the page tree, so pages are numbered from 3: with 2
     * pages the kids read "3 0 R 4 0 R " and /Count is 2.
     */
    static byte[] pdf(int pages) {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 200]>> endobj\n");
        }
        return ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids [" + kids
                + "] /Count " + pages + ">> endobj\n" + objects + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void pdfIsDownloadedAndPagedThrough() throws Exception {
        String url = served("plan", pdf(3));
        AppTestSupport.serveDownloads();
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Intent ask = new Intent();
        // The component is named by string, the way the H5 pdf plugin names the viewer.
        ask.setComponent(new ComponentName(main, "com.branoro.activity.PdfDisplayActivity"));
        ArrayList<String> pdfs = new ArrayList<>();
        pdfs.add(url);
        ask.putExtra("pdfs", pdfs);
        main.startActivity(ask);
        Activity viewer = AppTestSupport.openNext(3000);
        AppTestSupport.settle(3000);
        // tv_amount holds the page total and tv_pageno the 1-based current page.
        assertEquals("3", ((TextView) AppTestSupport.find(viewer, "tv_amount")).getText().toString());
        assertEquals("1", ((TextView) AppTestSupport.find(viewer, "tv_pageno")).getText().toString());
        AppTestSupport.click(viewer, "bt_next");
        assertEquals("2", ((TextView) AppTestSupport.find(viewer, "tv_pageno")).getText().toString());
    }

    @Test
    public void textFileIsDownloadedAndShown() throws Exception {
        String url = served("minutes.txt", "Minutes of Monday\nShip on Friday".getBytes(StandardCharsets.UTF_8));
        AppTestSupport.serveDownloads();
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // An implicit intent whose action is the package name plus ".TxtDisplayActivity", as a
        // news attachment opens it.
        Intent ask = new Intent(main.getPackageName() + ".TxtDisplayActivity");
        ask.putExtra("txt_url", url);
        ask.putExtra("txt_title", "Minutes");
        main.startActivity(ask);
        Activity viewer = AppTestSupport.openNext(3000);
        AppTestSupport.settle(3000);
        assertEquals("Minutes of Monday\nShip on Friday",
                ((TextView) AppTestSupport.find(viewer, "content")).getText().toString().trim());
    }
}

/*
 * Drives the course plugin of an H5 module page under Robolectric. Each exec call to
 * MideaCoursePlugin starts an activity that the tests catch through AppTestSupport, then they
 * check the DownloadBean file and the CourseEntityDao record kept per fileID. Files come from
 * platform snapshots registered under matching paths, or from SlowServer. SlowServer holds back
 * the tail of a file until its latch is released, so a test can pause, resume or leave the screen
 * mid-download. Download state is read from the record's JSON extra and polled in rounds of
 * settle(200) until it matches a DownloadState ordinal.
 */
package com.branoro.course;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ExpandableListView;


import com.branoro.course.bean.DownloadBean;
import com.branoro.course.bean2.CourseEntity;
import com.branoro.course.bean2.DownloadState;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.ui.DownloadActivity;
import com.branoro.course.ui.VideoPlayActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.web.plugin.H5Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Courses from an H5 module page: play online, and download a course for offline use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class CourseJobsTest {

    @Test
    public void playOnline() throws Exception {
        H5Page page = H5Page.openNotes();
        // The online player takes a JSON array with one file object, and the type field chooses
        // the screen.
        page.exec("MideaCoursePlugin", "coursePlayerOnline",
                "[{\"fileID\":\"v1\",\"url\":\"http://127.0.0.1:8091/media/intro.mp4\",\"type\":\"VIDEO\",\"filename\":\"Intro\"}]");
        Intent video = AppTestSupport.nextStarted(3000);
        // A VIDEO item goes to VideoPlayActivity with the given URL as EXTRA_URL.
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8091/media/intro.mp4", video.getStringExtra(VideoPlayActivity.EXTRA_URL));

        page.exec("MideaCoursePlugin", "coursePlayerOnline",
                "[{\"fileID\":\"d1\",\"url\":\"http://127.0.0.1:8091/media/rules.html\",\"type\":\"scorm\",\"filename\":\"Rules\"}]");
        // A scorm item opens another screen. Only the presence of the URL somewhere in its extras
        // is checked, so the target class and extra key are not pinned.
        Intent web = AppTestSupport.nextStarted(3000);
        assertNotNull(web);
        // The extras text is the failure message, so a mismatch shows what was passed.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("http://127.0.0.1:8091/media/rules.html"));
    }

    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory. toByteArray comes
        // after the try block; read earlier, the bytes would not form a readable zip.
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes("UTF-8"));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    @Test
    public void downloadForOffline() throws Exception {
        // The snapshot path matches the zipurl below, so the platform test server serves this
        // archive on port 8091.
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/course/lesson1.zip", zip("lesson1.mp4", "video bytes"));
        H5Page page = H5Page.openNotes();
        // Unlike the online player, courseDownLoad takes an array whose single element is a string
        // holding the course JSON, hence the double escaping.
        page.exec("MideaCoursePlugin", "courseDownLoad", "[\"{\\\"courseID\\\":\\\"c1\\\",\\\"name\\\":\\\"Safety course\\\",\\\"list\\\":[{\\\"fileID\\\":\\\"lesson1\\\","
                + "\\\"filename\\\":\\\"Lesson 1\\\",\\\"type\\\":\\\"video\\\",\\\"zipurl\\\":\\\"http://127.0.0.1:8091/download/course/lesson1.zip\\\"}]}\"]");
        // openNext hands back the started activity itself. The downloads helper below builds it
        // instead, to keep its controller.
        android.app.Activity downloads = AppTestSupport.openNext(5000);
        assertNotNull(downloads);
        DownloadBean bean = DownloadBean.getInstance(downloads);
        // This polls for up to 50 rounds of settle(200) and ends early once the lesson file
        // exists.
        for (int i = 0; i < 50 && !bean.fileExists("lesson1"); i++) AppTestSupport.settle(200);
        assertTrue(bean.fileExists("lesson1"));
        File file = new File(bean.getFilePath("lesson1"));
        assertTrue(file.getPath(), file.exists());

        // the list shows the course with its lesson
        ExpandableListView list = (ExpandableListView) AppTestSupport.find(downloads, "course_listview");
        AppTestSupport.settle(500);
        // With the course expanded, visible row 0 is the course header, and the adapter must count
        // one lesson under it.
        assertEquals("Safety course", ((TextView) list.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /** Opens the downloads screen for a one-lesson video course, as the H5 page asks for it. */
    static android.app.Activity download(H5Page page, String courseId, String name, String fileId, String url) throws Exception {
        return downloads(page, courseId, name, fileId, url).get();
    }

    static org.robolectric.android.controller.ActivityController<DownloadActivity> downloads(H5Page page, String courseId, String name, String fileId, String url) throws Exception {
        // The lesson's filename is the course name plus " 1", and its type is always video.
        page.exec("MideaCoursePlugin", "courseDownLoad", "[\"{\\\"courseID\\\":\\\"" + courseId + "\\\",\\\"name\\\":\\\"" + name
                + "\\\",\\\"list\\\":[{\\\"fileID\\\":\\\"" + fileId + "\\\",\\\"filename\\\":\\\"" + name
                + " 1\\\",\\\"type\\\":\\\"video\\\",\\\"zipurl\\\":\\\"" + url + "\\\"}]}\"]");
        Intent next = AppTestSupport.nextStarted(5000);
        assertNotNull(next);
        // setup() runs the activity through create to resume. Returning the controller lets a test
        // pause, stop, restart or destroy the same screen later.
        return org.robolectric.Robolectric.buildActivity(DownloadActivity.class, next).setup();
    }

    /** The lesson row (first child of the first course) of the downloads list. */
    static View lessonRow(android.app.Activity downloads) throws Exception {
        AppTestSupport.settle(300);
        // The tests rely on every course showing expanded, so rows alternate header and lesson: 0
        // is the first header, 1 its lesson, 2 the next header, 3 its lesson.
        return ((ExpandableListView) AppTestSupport.find(downloads, "course_listview")).getChildAt(1);
    }

    static String state(String fileId) throws Exception {
        // The fileID must have a record, otherwise findByFileId's result is dereferenced here. A
        // record without an extra gives null.
        String extra = CourseEntityDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).findByFileId(fileId).getExtra();
        return extra == null ? null : String.valueOf(new com.google.gson.Gson().fromJson(extra, java.util.Map.class).get("state"));
    }

    static void awaitState(String fileId, DownloadState state) throws Exception {
        // The extra's state value is compared as text with the ordinal's decimal text. The final
        // assertEquals makes a timeout report the expected and the last read state.
        for (int i = 0; i < 50 && !String.valueOf(state.ordinal()).equals(state(fileId)); i++) AppTestSupport.settle(200);
        assertEquals(String.valueOf(state.ordinal()), state(fileId));
    }

    @Test
    public void playOfflineOnceDownloaded() throws Exception {
        try (SlowServer slow = new SlowServer()) {
            H5Page page = H5Page.openNotes();
            org.robolectric.android.controller.ActivityController<DownloadActivity> screen = downloads(page, "c2", "Fire drill", "play1", slow.url());
            DownloadBean bean = DownloadBean.getInstance(screen.get());
            // 150 * 1024 = 153600 bytes is exactly what SlowServer sends before it waits, so the
            // loop ends once the download is stalled at the latch.
            for (int i = 0; i < 50 && bean.getFile("play1").length() < 150 * 1024; i++) AppTestSupport.settle(200);
            AppTestSupport.settle(300);

            // the user leaves the screen while the lesson downloads, and comes back once it is done
            screen.pause().stop();
            slow.release.countDown();
            // Completion must be recorded while the screen is stopped, and the resumed screen must
            // then show the finished lesson.
            awaitState("play1", DownloadState.DONE);
            screen.restart().resume();
            AppTestSupport.settle(300);

            // the downloaded lesson's play button plays the local file
            lessonRow(screen.get()).findViewById(R.id.play).performClick();
            Intent video = AppTestSupport.nextStarted(3000);
            assertNotNull(video);
            assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
            // Play must pass the local file path, not the remote URL.
            assertEquals(bean.getFilePath("play1"), video.getStringExtra(VideoPlayActivity.EXTRA_URL));
            // Playing must leave the state at DONE.
            assertEquals(String.valueOf(DownloadState.DONE.ordinal()), state("play1"));
        }
    }

    /** A course file served in two parts: a first download stops after 150 KB until the part is released. */
    static final class SlowServer implements AutoCloseable {
        /**
         * 400 * 1024 = 409600 bytes: a first part of 153600 and a held-back rest of 256000.
         */
        final byte[] body = new byte[400 * 1024];
        /**
         * One countDown releases every handler waiting on the latch. close() counts down too, so
         * no handler is left waiting.
         */
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        final com.sun.net.httpserver.HttpServer server;

        SlowServer() throws Exception {
            this(false);
        }

        /** With ranges, a resumed request gets only the bytes it asks for (206), as most file servers answer. */
        SlowServer(boolean ranges) throws Exception {
            // The pattern holds values 1 to 251, never zero, and repeats every 251 bytes. A
            // zero-padded file, or a part shifted by any offset that is not a multiple of 251,
            // fails the byte comparison.
            for (int i = 0; i < body.length; i++) body[i] = (byte) (1 + i % 251);
            // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0
            // means the system default.
            server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Only in ranges mode, and only for a range not starting at byte 0, is a partial
                // reply sent.
                if (ranges && range != null && !range.startsWith("bytes=0-")) {
                    // "bytes=" is 6 characters, so "bytes=153600-" gives from = 153600 and a 206
                    // reply of 409600 - 153600 = 256000 bytes.
                    int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                    exchange.sendResponseHeaders(206, body.length - from);
                    try (java.io.OutputStream out = exchange.getResponseBody()) {
                        out.write(body, from, body.length - from);
                    }
                    return;
                }
                // Otherwise the reply is 200 with the full body from byte 0, even for a resume.
                // With ranges false, every request gets the whole file, and the client must
                // discard what it already had.
                exchange.sendResponseHeaders(200, body.length);
                try (java.io.OutputStream out = exchange.getResponseBody()) {
                    // Only a request whose range starts at byte 0 is cut at 153600 bytes. The
                    // declared length stays 409600, so the client sees a stalled transfer, not a
                    // short one.
                    int first = range != null && range.startsWith("bytes=0-") ? 150 * 1024 : body.length;
                    out.write(body, 0, first);
                    // Flushing pushes the first part out before blocking. Otherwise it could stay
                    // buffered, and the test's wait for 150 KB would not end.
                    out.flush();
                    if (first < body.length) {
                        // After 20 seconds the await gives up, and the rest is sent anyway.
                        release.await(20, java.util.concurrent.TimeUnit.SECONDS);
                        out.write(body, first, body.length - first);
                    }
                } catch (InterruptedException | java.io.IOException e) {
                    // the app closed the connection
                }
            });
            // A cached pool gives each exchange its own thread, so a handler blocked on the latch
            // does not hold up a later request.
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/course/lesson.mp4";
        }

        @Override
        public void close() {
            // Releasing first lets any waiting handler finish before stop(0) shuts the server
            // without a grace delay.
            release.countDown();
            server.stop(0);
        }
    }

    @Test
    public void pauseAndResume() throws Exception {
        try (SlowServer slow = new SlowServer()) {
            H5Page page = H5Page.openNotes();
            android.app.Activity downloads = download(page, "c3", "First aid", "pause1", slow.url());
            DownloadBean bean = DownloadBean.getInstance(downloads);
            File file = new File(bean.getFilePath("pause1"));
            for (int i = 0; i < 50 && file.length() < 150 * 1024; i++) AppTestSupport.settle(200);
            AppTestSupport.settle(300);

            // pause while the rest is still on its way: the download stops short
            lessonRow(downloads).findViewById(R.id.play).performClick();
            // The rest is released only after the pause, so the file must stay shorter than 409600
            // bytes.
            slow.release.countDown();
            awaitState("pause1", DownloadState.PAUSE);
            assertTrue(String.valueOf(file.length()), file.length() < slow.body.length);

            // resume: the file is completed from where it stopped, byte for byte
            lessonRow(downloads).findViewById(R.id.play).performClick();
            awaitState("pause1", DownloadState.DONE);
            org.junit.Assert.assertArrayEquals(slow.body, java.nio.file.Files.readAllBytes(file.toPath()));
            // Once the download is DONE, the same button plays the local file.
            lessonRow(downloads).findViewById(R.id.play).performClick();
            assertEquals(file.getPath(), AppTestSupport.nextStarted(3000).getStringExtra(VideoPlayActivity.EXTRA_URL));
        }
    }

    @Test
    public void resumeFromServerThatSendsOnlyTheRest() throws Exception {
        // In ranges mode, the resume request gets a 206 with only the bytes from its offset. The
        // download must continue from exactly the file's current length for the bytes to match.
        try (SlowServer slow = new SlowServer(true)) {
            android.app.Activity downloads = download(H5Page.openNotes(), "c6", "Evacuation", "range1", slow.url());
            File file = new File(DownloadBean.getInstance(downloads).getFilePath("range1"));
            for (int i = 0; i < 50 && file.length() < 150 * 1024; i++) AppTestSupport.settle(200);
            AppTestSupport.settle(300);
            lessonRow(downloads).findViewById(R.id.play).performClick();
            slow.release.countDown();
            awaitState("range1", DownloadState.PAUSE);

            lessonRow(downloads).findViewById(R.id.play).performClick();
            awaitState("range1", DownloadState.DONE);
            org.junit.Assert.assertArrayEquals(slow.body, java.nio.file.Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void listDownloadedCoursesThenDelete() throws Exception {
        // Two snapshots with different contents let the test tell which file survives the delete.
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/course/list1.zip", zip("list1.mp4", "video one"));
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/course/list2.zip", zip("list2.mp4", "video two"));
        H5Page page = H5Page.openNotes();
        org.robolectric.android.controller.ActivityController<DownloadActivity> first =
                downloads(page, "c4", "Ergonomics", "list1", "http://127.0.0.1:8091/download/course/list1.zip");
        awaitState("list1", DownloadState.DONE);
        // The first screen is fully destroyed, so the second course's screen must rebuild the list
        // from stored records.
        first.pause().stop().destroy();

        // another course later: the list holds both, newest first, the older one downloaded and ready to play
        android.app.Activity downloads = download(page, "c5", "Hygiene", "list2", "http://127.0.0.1:8091/download/course/list2.zip");
        awaitState("list2", DownloadState.DONE);
        ExpandableListView list = (ExpandableListView) AppTestSupport.find(downloads, "course_listview");
        AppTestSupport.settle(300);
        // Newest first puts Hygiene in group 0 and Ergonomics in group 1, so its header is row 2
        // and its lesson row 3.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Ergonomics", ((TextView) list.getChildAt(2).findViewById(R.id.header)).getText().toString());
        // The finished older lesson must show the play icon, checked through the drawable's
        // resource id.
        assertEquals(R.drawable.out_ic_play, org.robolectric.Shadows.shadowOf(((android.widget.ImageView) list.getChildAt(3).findViewById(R.id.play)).getDrawable()).getCreatedFromResId());

        // edit, tick the older course, delete and confirm: its row, lesson and file are gone
        DownloadBean bean = DownloadBean.getInstance(downloads);
        // Edit mode shows the per-course checkboxes, which the settle lets the list redraw.
        AppTestSupport.click(downloads, "out_download_edit");
        AppTestSupport.settle(300);
        ((android.widget.CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).performClick();
        AppTestSupport.click(downloads, "course_delete_tv");
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1500);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Hygiene", ((TextView) list.getChildAt(0).findViewById(R.id.header)).getText().toString());
        // The deleted course's record must be gone from the database.
        assertEquals(null, CourseEntityDao.getInstance(downloads).findByFileId("list1"));
        // Its file must be gone while the other course's file stays.
        assertTrue(!bean.fileExists("list1") && bean.fileExists("list2"));
    }
}

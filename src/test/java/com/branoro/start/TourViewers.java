/*
 * Three tests screenshot viewer screens reached through the UI, each name prefixed with "viewers-"
 * and the file path printed. The first seeds a module screenshot and goes from the workbench's add
 * cell to the store, module detail, rating dialog, comments and picture viewer. The second seeds a
 * PDF, a text file and a course zip, opens the module's web page, and triggers plugins through
 * page.exec with JSON argument arrays naming those files. The third runs a GreenMail SMTP and IMAP
 * server on free loopback ports, sends two messages, and walks mail setup, inbox, search, a
 * message and its attachment, ending at the log-out dialog.
 */
package com.branoro.start;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.branoro.activity.MainActivity;
import com.branoro.web.plugin.H5Page;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Screenshots of the viewer screens, reached from the launcher as a user reaches them: the app store,
 * a module's detail page, its comments and screenshots (picture viewer); the document, text and
 * course download viewers from a module page; the mail account, inbox, search and an attachment.
 * Run: mvn -B -q -o test -Dtest=TourViewers -Dsurefire.failIfNoSpecifiedTests=false (target/screens/viewers-*.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourViewers {

    private static void shot(Activity activity, String name) throws Exception {
        // AppTestSupport.shot returns where it wrote the file, and that is printed to help find
        // it.
        System.out.println("TourViewers: " + AppTestSupport.shot(activity, "viewers-" + name));
    }

    /**
     * A new TYPE_INT_RGB image starts black. fillRect(10,10,100,180) paints x 10..109 and y
     * 10..189 orange, leaving a 10-pixel black frame on every side.
     */
    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(java.awt.Color.ORANGE);
        graphics.fillRect(10, 10, 100, 180);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void appStoreModuleDetailCommentsAndPictures() throws Exception {
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/shots/notes-1.png", png());
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_app");
        AppTestSupport.settle(1500);
        // the workbench grid's last shown cell is "add": it opens the app store
        RecyclerView grid = AppTestSupport.findView(AppTestSupport.find(main, "pull_refresh_layout"), RecyclerView.class);
        // Keeps the last visible child. If none is visible, add stays null and the click fails
        // with a NullPointerException.
        View add = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() == View.VISIBLE) add = grid.getChildAt(i);
        }
        add.performClick();
        Activity store = AppTestSupport.openNext(5000);
        // The store is shot only once the Notes entry's text is present.
        AppTestSupport.await(() -> AppTestSupport.findText(AppTestSupport.root(store), "Notes"));
        shot(store, "01-app-store");
        AppTestSupport.tapText(AppTestSupport.root(store), "Notes");
        Activity detail = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        shot(detail, "02-module-detail");

        AppTestSupport.click(detail, "app_score_layout");
        AppTestSupport.settle(300);
        // The rating dialog is taken as the latest dialog. Its texts are printed, and it is
        // dismissed before the next click on the detail screen.
        Dialog rate = ShadowDialog.getLatestDialog();
        System.out.println("TourViewers: rating dialog shows " + AppTestSupport.textList(rate.getWindow().getDecorView()));
        rate.dismiss();

        AppTestSupport.click(detail, "app_comment_layout");
        Activity comments = AppTestSupport.openNext(3000);
        AppTestSupport.settle(1500);
        shot(comments, "03-comments");

        // The detail screen is still alive under the comments screen, so its screenshot list is
        // used directly. Child 0 exists only because of the snapshot seeded at the start.
        RecyclerView shots = (RecyclerView) AppTestSupport.find(detail, "recyclerView");
        shots.getChildAt(0).findViewById(com.branoro.connect.R.id.image_iv).performClick();
        Activity viewer = AppTestSupport.openNext(3000);
        AppTestSupport.settle(2000);
        shot(viewer, "04-picture-viewer");
    }

    @Test
    public void documentTextAndCourseViewersFromAModulePage() throws Exception {
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/docs/plan.pdf", pdf(3));
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/docs/minutes.txt",
                "Minutes of Monday\nShip on Friday".getBytes(StandardCharsets.UTF_8));
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/course/lesson1.zip", zip("lesson1.mp4", "video bytes"));
        // openNotes hands back both the page's activity and an exec entry point for its plugins.
        H5Page page = H5Page.openNotes();
        shot(page.activity, "05-module-page");
        page.exec("PdfPlugin", "showPdf", "[{\"url\":\"http://127.0.0.1:8091/download/docs/plan.pdf\"}]");
        Activity pdf = AppTestSupport.openNext(3000);
        AppTestSupport.settle(3000);
        shot(pdf, "06-pdf-viewer");
        page.exec("PdfPlugin", "showTxt", "[{\"url\":\"http://127.0.0.1:8091/download/docs/minutes.txt\",\"title\":\"Minutes\",\"identifier\":\"com.branoro.notes\"}]");
        Activity txt = AppTestSupport.openNext(3000);
        AppTestSupport.settle(3000);
        shot(txt, "07-text-viewer");
        // The argument is a JSON array whose only element is a string holding the course JSON, so
        // quotes are escaped twice, once for Java and once inside the JSON string. Its one file,
        // lesson1 of type video, points zipurl at the seeded zip.
        page.exec("MideaCoursePlugin", "courseDownLoad", "[\"{\\\"courseID\\\":\\\"c1\\\",\\\"name\\\":\\\"Safety course\\\",\\\"list\\\":[{\\\"fileID\\\":\\\"lesson1\\\","
                + "\\\"filename\\\":\\\"Lesson 1\\\",\\\"type\\\":\\\"video\\\",\\\"zipurl\\\":\\\"http://127.0.0.1:8091/download/course/lesson1.zip\\\"}]}\"]");
        Activity downloads = AppTestSupport.openNext(5000);
        AppTestSupport.settle(3000);
        shot(downloads, "08-course-downloads");
    }

    @Test
    public void mailAccountInboxSearchAndAttachment() throws Exception {
        int imap = freePort();
        int smtp = freePort();
        GreenMail mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        try {
            String me = "alice@branoro.example";
            // The mailbox login is the full address, with the same password the app user logs in
            // with.
            mail.setUser(me, me, "alice1234");
            // Two messages are sent, which is why the inbox wait below expects a count of 2. Only
            // the second carries an attachment, plan.txt.
            GreenMailUtil.sendTextEmail(me, "bob@branoro.example", "Lunch on Friday", "At noon", mail.getSmtp().getServerSetup());
            GreenMailUtil.sendAttachmentEmail(me, "bob@branoro.example", "Quarterly plan", "The plan is attached.",
                    "the plan".getBytes(StandardCharsets.UTF_8), "text/plain", "plan.txt", "plan", mail.getSmtp().getServerSetup());
            // Points the platform's mail settings at the GreenMail host and ports before login.
            AppTestSupport.servers().platform.setMailConfig("127.0.0.1", imap, smtp);
            MainActivity main = AppTestSupport.startToMain("alice", "alice1234");

            // Me → Settings → Mail settings: the account's servers, before it is saved
            AppTestSupport.click(main, "home_tab_me");
            AppTestSupport.settle(1500);
            AppTestSupport.click(main, "nav_setting");
            Activity settings = AppTestSupport.openNext(3000);
            AppTestSupport.settle(1000);
            AppTestSupport.click(settings, "mail_config_ll");
            // Opening mail settings first starts one activity, which in turn starts the setup
            // screen, so two are taken in order.
            Activity welcome = AppTestSupport.openNext(3000);
            Activity setup = AppTestSupport.openNext(3000);
            AppTestSupport.settle(1500);
            shot(setup, "09-mail-account-setup");
            // "Sign in" checks the servers and opens the inbox
            AppTestSupport.click(setup, "text_right");
            // Up to 20000 is allowed here because the client talks to the IMAP server before the
            // inbox opens.
            Activity inbox = AppTestSupport.openNext(20000);
            ListView list = AppTestSupport.findView(AppTestSupport.root(inbox), ListView.class);
            // Waits for both messages to be listed, so the shot shows a full inbox.
            AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            AppTestSupport.settle(500);
            shot(inbox, "10-mail-inbox");

            // The entry is found by its shown text. The next click on the opened screen selects
            // the field that the typed "plan" is matched against.
            AppTestSupport.clickText(AppTestSupport.root(inbox), "搜索");
            Activity search = AppTestSupport.openNext(3000);
            AppTestSupport.clickText(AppTestSupport.root(search), "主题");
            ((android.widget.EditText) AppTestSupport.find(search, "edit")).setText("plan");
            AppTestSupport.settle(500);
            shot(search, "11-mail-search");

            // Taps the message in the inbox, which stays alive under the search screen.
            AppTestSupport.tapText(AppTestSupport.root(inbox), "Quarterly plan");
            Activity message = AppTestSupport.openNext(3000);
            AppTestSupport.settle(1500);
            shot(message, "12-mail-message");
            // The attachment row's text holds more than the file name, so the full text is found
            // by the "plan.txt" substring. get() throws if no such row exists.
            AppTestSupport.tapText(AppTestSupport.root(message), AppTestSupport.textList(AppTestSupport.root(message)).stream()
                    .filter(t -> t.contains("plan.txt")).findFirst().get(), true);
            Activity attachment = AppTestSupport.openNext(3000);
            AppTestSupport.settle(500);
            shot(attachment, "13-mail-attachment");
            AppTestSupport.click(attachment, "chat_file_handle");
            AppTestSupport.settle(3000);
            // The 3000 settle gives the download time to finish before the second attachment shot.
            shot(attachment, "14-mail-attachment-downloaded");

            // Settings → Log out: the dialog's title says what it asks
            AppTestSupport.click(settings, "setting_logout");
            AppTestSupport.settle(300);
            System.out.println("TourViewers: log-out dialog shows " + AppTestSupport.textList(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        } finally {
            // Stopping GreenMail in finally frees its ports even when a step fails.
            mail.stop();
        }
    }

    /**
     * Binding port 0 makes the system pick a free port. The socket is closed on return, leaving
     * the port free for GreenMail.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds a zip with one entry holding content as UTF-8. The bytes are taken after the try
     * closes the stream, because closing writes the archive's end records.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /**
     * Builds a minimal PDF: object 1 is the catalog, 2 is the page tree, and objects 3 to pages+2
     * are 200x200 pages. For pages=3, Kids is "3 0 R 4 0 R 5 0 R " and Count is 3.
     */
    private static byte[] pdf(int pages) {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 200]>> endobj\n");
        }
        return ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids [" + kids
                + "] /Count " + pages + ">> endobj\n" + objects + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }
}

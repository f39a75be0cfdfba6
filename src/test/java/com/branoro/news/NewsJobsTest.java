/*
 * Drives the News module end to end under Robolectric against stub servers. Each test publishes
 * the module on the platform stub, seeds articles, comments and attachments on the news stub,
 * signs in, opens News from the workbench and works its screens. Helpers open the module or an
 * article and read the last JavaScript URL loaded into the article's WebView. Other helpers put a
 * temporary /pre.do handler on the stub's HTTP server to make it fail or give chosen answers.
 * Every test that adds that handler removes it in a finally block, so later requests get the
 * stub's own answers again.
 */
package com.branoro.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.MainActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.Screens;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.ModulesStubServer;
import com.branoro.stub.modules.NewsEndpoints;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News from the workbench: the four tabs and the carousel, an article with its comments, attachments, search, share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class NewsJobsTest {

    static NewsEndpoints news() throws Exception {
        // Runs before openNews so the module record and any seeded articles exist when the app
        // signs in and loads them. The fixed flag is set on the record publishModule returns.
        AppTestSupport.servers().platform.publishModule("com.branoro.news", "News", "office", "1.0.0", "1", null).fixed = true;
        return AppTestSupport.servers().modules.news;
    }

    static Activity openNews() throws Exception {
        // Signs in as the test user and fails at once if the main screen did not open.
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        Screens.openFromWorkbench(main, "News");
        // Returns the activity the workbench entry starts, waiting up to 5000 for it and letting
        // its first lists load before the caller looks at them.
        Activity a = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        return a;
    }

    /** Opens the article from the list and lets its page finish loading, as the WebView would. */
    static Activity openArticle(Activity news, String title) throws Exception {
        // Taps the list row whose text is the article title; the detail screen is the next
        // activity started.
        AppTestSupport.tapText(AppTestSupport.root(news), title, true);
        Activity detail = AppTestSupport.next();
        WebView wv = (WebView) AppTestSupport.find(detail, "wv");
        // Robolectric does not render the page, so the client's onPageFinished is called by hand
        // with the asset URL. The tests expect the activity's follow-up calls such as initContent
        // and addComments after this point.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/detail.html");
        AppTestSupport.settle(1500);
        return detail;
    }

    static String lastJs(Activity detail) {
        // The shadow keeps only the last URL passed to loadUrl, so a javascript: call shows up
        // here only until the next one. Assertions must read it right after the step they check.
        return shadowOf((WebView) AppTestSupport.find(detail, "wv")).getLastLoadedUrl();
    }

    @Test
    public void fourTabsAndCarousel() throws Exception {
        NewsEndpoints n = news();
        // One story per feed: "recommend" fills the headline tab, "head" the carousel, and "in",
        // "out" and "notice" the other three tabs.
        n.addDoc("recommend", "Tab headline story", "<p>a</p>", "bob", "/img/r.png");
        n.addDoc("head", "Carousel story", "<p>b</p>", "bob", "/img/h.png");
        n.addDoc("in", "Tab internal story", "<p>c</p>", "bob", "/img/i.png");
        n.addDoc("out", "Tab external story", "<p>d</p>", "bob", "/img/o.png");
        n.addDoc("notice", "Tab notice", "<p>e</p>", "bob", null);
        Activity a = openNews();
        ViewPager pager = (ViewPager) AppTestSupport.find(a, "vp_container");
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(a), "Tab headline story"));
        // The carousel caption must show the "head" story while the first list shows the
        // "recommend" one, so the two feeds are not mixed.
        assertEquals("Carousel story", ((TextView) AppTestSupport.find(a, "tv_desc")).getText().toString());
        String[][] tabs = {{"Internal news", "Tab internal story", "lv_innews"}, {"External news", "Tab external story", "lv_outnews"},
                {"Notices", "Tab notice", "lv_notice"}};
        // Entry i of this table is pager page i + 1, because page 0 is the headline tab. Each
        // tab's own list, found by its view id, must hold that tab's story.
        for (int i = 0; i < tabs.length; i++) {
            AppTestSupport.tapText(AppTestSupport.root(a), tabs[i][0], true);
            assertEquals(i + 1, pager.getCurrentItem());
            assertNotNull(tabs[i][1], AppTestSupport.findText(AppTestSupport.find(a, tabs[i][2]), tabs[i][1]));
        }
    }

    /** A title with a "]" before its "[tag]" shows in the list with its tag. */
    @Test
    public void titleWithAClosingBracketBeforeItsTagShows() throws Exception {
        // The title has a stray "]" before "[HR]". The list is expected to show both the tag "HR"
        // and the text after it, so the tag comes from the bracket pair and not from the first
        // "]".
        news().addDoc("recommend", "Step 1] Sign up [HR] Benefits enrolment opens", "<p>a</p>", "bob", "/img/s.png");
        Activity a = openNews();
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(a), "Benefits enrolment opens"));
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(a), "HR"));
    }

    /** The carousel turns on its own with two headline stories and, pulled down, with three. */
    @Test
    public void carouselTurnsWithTwoThenThreeStories() throws Exception {
        NewsEndpoints n = news();
        // Clearing "head" leaves the carousel with exactly the stories added here, which
        // turnsThrough counts.
        n.clear("head");
        n.addDoc("head", "First headline", "<p>a</p>", "bob", "/img/h1.png");
        n.addDoc("head", "Second headline", "<p>b</p>", "bob", "/img/h2.png");
        Activity a = openNews();
        turnsThrough(a, 2);
        n.addDoc("head", "Third headline", "<p>c</p>", "bob", "/img/h3.png");
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppTestSupport.find(a, "lv_recommend")).setRefreshing();
        // setRefreshing starts the same reload a pull-down would; the wait ends once the caption
        // has reached the newly added third story.
        AppTestSupport.await(() -> "Third headline".equals(((TextView) AppTestSupport.find(a, "tv_desc")).getText().toString()));
        turnsThrough(a, 3);
    }

    /** Waits while the carousel turns once round its stories, each caption in turn. */
    static void turnsThrough(Activity a, int stories) throws Exception {
        List<String> shown = new java.util.ArrayList<>();
        AppTestSupport.await(() -> {
            String caption = ((TextView) AppTestSupport.find(a, "tv_desc")).getText().toString();
            // A caption is recorded only when it differs from the last one recorded, so repeated
            // polls of the same page add nothing.
            if (shown.isEmpty() || !caption.equals(shown.get(shown.size() - 1))) shown.add(caption);
            return shown.size() > stories;
        });
        // With stories = 2 and captions A, B, A, the wait stops at three entries. Entry 0 must
        // equal entry 2 (the carousel came back round), and the set must hold exactly 2 captions,
        // so no story was skipped or shown twice.
        assertEquals(shown.toString(), shown.get(0), shown.get(stories));
        assertEquals(shown.toString(), stories, new java.util.HashSet<>(shown).size());
        // the page shown and both pages beside it each keep a picture as it turns
        assertEquals(3, laidOutPager(a).getChildCount());
    }

    /** The carousel's pager, once it is laid out (it adds its pages in its first layout). */
    static android.view.ViewGroup laidOutPager(Activity a) throws Exception {
        android.view.ViewGroup vp = (android.view.ViewGroup) AppTestSupport.find(a, "vp");
        AppTestSupport.await(() -> vp.getChildCount() > 0);
        return vp;
    }

    /** With a single headline story, the page shown and the pages a swipe brings in each hold its picture. */
    @Test
    public void carouselOfOneStoryHasItsPictureOnEveryPage() throws Exception {
        NewsEndpoints n = news();
        n.clear("head");
        n.addDoc("head", "Only headline", "<p>a</p>", "bob", "/img/h1.png");
        Activity a = openNews();
        android.view.ViewGroup vp = laidOutPager(a);
        // A TreeSet of left edges drops duplicates, so two pages laid at the same spot would
        // shrink the set and fail the comparison.
        java.util.TreeSet<Integer> lefts = new java.util.TreeSet<>();
        for (int i = 0; i < vp.getChildCount(); i++) lefts.add(vp.getChildAt(i).getLeft());
        // The default of 0 only avoids an exception on an empty set; the comparison below then
        // fails against the three expected positions.
        int first = lefts.isEmpty() ? 0 : lefts.first();
        // With one story the pager must still hold three pages side by side, at first, first +
        // width and first + 2 × width, so a swipe either way brings in a page with the picture.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(first, first + vp.getWidth(), first + 2 * vp.getWidth())), lefts);
    }

    @Test
    public void readArticleAndComments() throws Exception {
        NewsEndpoints n = news();
        // The comment map uses the keys the stub returns for a stored comment: login name, display
        // name, text and date.
        NewsEndpoints.Doc doc = n.addDoc("recommend", "Commented story", "<p>Story body</p>", "bob", "/img/c.png");
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("loginName", "bob");
        earlier.put("creator", "Bob");
        earlier.put("comment", "First!");
        earlier.put("comment_date", "2024-01-01 10:00:00");
        doc.comments.add(earlier);
        Activity detail = openArticle(openNews(), "Commented story");
        // The stub's hit count must be exactly 1 after one opening, so the detail is requested
        // once per view.
        assertEquals(1, doc.hits);
        // The existing comment reaches the page through addComments, and the count label reads 1.
        assertTrue(lastJs(detail), lastJs(detail).startsWith("javascript:addComments(") && lastJs(detail).contains("First!"));
        assertEquals("1", ((TextView) AppTestSupport.find(detail, "tv_comment_all")).getText().toString());

        AppTestSupport.click(detail, "tv_comment_write");
        AppTestSupport.settle(300);
        ((EditText) AppTestSupport.find(detail, "et_comment_detail")).setText("Well written");
        AppTestSupport.click(detail, "tv_comment_send");
        AppTestSupport.settle(1500);
        // The sent comment must be first in the stub's list and credited to the signed-in user,
        // not to the article's author.
        List<Map<String, Object>> comments = n.comments(doc.fdId);
        assertEquals(2, comments.size());
        assertEquals("Well written", comments.get(0).get("comment"));
        assertEquals("alice", comments.get(0).get("loginName"));
        // The count label goes up to 2. The new comment goes to the page through addCommentsToTop
        // rather than addComments, so it appears above the older one.
        assertEquals("2", ((TextView) AppTestSupport.find(detail, "tv_comment_all")).getText().toString());
        assertTrue(lastJs(detail), lastJs(detail).startsWith("javascript:addCommentsToTop(") && lastJs(detail).contains("Well written"));
    }

    /** A comment the server does not store is neither counted nor shown as sent: an error status, then a "not stored" answer. */
    @Test
    public void commentTheServerDoesNotStoreIsNotCounted() throws Exception {
        news().addDoc("recommend", "Story without comments", "<p>Quiet</p>", "bob", "/img/w.png");
        Activity detail = openArticle(openNews(), "Story without comments");
        TextView count = (TextView) AppTestSupport.find(detail, "tv_comment_all");
        assertEquals("0", count.getText().toString());
        AppTestSupport.click(detail, "tv_comment_write");
        AppTestSupport.settle(300);
        ((EditText) AppTestSupport.find(detail, "et_comment_detail")).setText("Lost words");
        // The stub's HttpServer is held in a private field, so reflection reaches it to register a
        // handler that answers /pre.do while it is in place.
        java.lang.reflect.Field field = ModulesStubServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(AppTestSupport.servers().modules);
        // A one-element array lets the handler lambda see an answer the test sets later. Null
        // means status 500 with no body.
        String[] answer = {null};
        http.createContext("/pre.do", exchange -> {
            byte[] body = answer[0] == null ? new byte[0] : answer[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows; passing 0 would instead switch
            // the response to chunked encoding.
            exchange.sendResponseHeaders(answer[0] == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            AppTestSupport.click(detail, "tv_comment_send");
            AppTestSupport.settle(1500);
            assertEquals("0", count.getText().toString());
            assertEquals(detail.getString(R.string.comment_fail), ShadowToast.getTextOfLatestToast());
            // Second round: a 200 whose body is a bare JSON string rather than a comment record.
            // The count must still stay 0 and the failure toast must show again.
            answer[0] = "\"存储失败\"";
            // Clears the recorded toasts so the next assertion sees the toast from this send and
            // not the one from the first.
            ShadowToast.reset();
            AppTestSupport.click(detail, "tv_comment_send");
            AppTestSupport.settle(1500);
            assertEquals("0", count.getText().toString());
            assertEquals(detail.getString(R.string.comment_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            // Without this, later requests in the run would still get the test's answers instead
            // of the stub's.
            http.removeContext("/pre.do");
        }
    }

    static HttpServer http() throws Exception {
        // Same reflective access to the stub's private server, shared by answerPre and the
        // clean-up blocks.
        java.lang.reflect.Field field = ModulesStubServer.class.getDeclaredField("server");
        field.setAccessible(true);
        return (HttpServer) field.get(AppTestSupport.servers().modules);
    }

    /** Answers each request on /pre.do with the given body, or with a server error where it gives null. */
    static void answerPre(java.util.function.Function<String, String> answer) throws Exception {
        // The request's query string is passed to answer, so a test can choose a reply by alias.
        // HttpServer refuses a second context on the same path, so every caller removes this one
        // before calling answerPre again.
        http().createContext("/pre.do", exchange -> {
            String body = answer.apply(exchange.getRequestURI().getQuery());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Drags the list up from its end as a finger would, to load the next page. */
    static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView lv) throws Exception {
        android.widget.ListView list = lv.getRefreshableView();
        // Scrolls to the last row first so the drag below counts as a pull from the end of the
        // list.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.settle(300);
        // The finger goes down 10 px above the bottom edge and moves in 20 steps, 10 ms apart, up
        // to y = 10. With a height of 500, y is 490 and each step moves 480 / 20 = 24 px. i * (y -
        // 10) is multiplied before the division, so step 20 lands exactly on y = 10.
        int x = lv.getWidth() / 2, y = lv.getHeight() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 20, 0));
        }
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** With the server failing, a pull on each tab stops spinning; pulled up again once it answers, the list gets the next page. */
    @Test
    public void nextPageThatFailedLoadsOnTheNextPull() throws Exception {
        NewsEndpoints n = news();
        String[][] tabs = {{"Headlines", "recommend", "lv_recommend"}, {"Internal news", "in", "lv_innews"},
                {"External news", "out", "lv_outnews"}, {"Notices", "notice", "lv_notice"}};
        for (String[] tab : tabs) n.clear(tab[1]);
        // Eleven stories per tab while the first page is expected to hold 10, so the 11th can only
        // arrive by loading the next page.
        for (String[] tab : tabs) for (int i = 1; i <= 11; i++) n.addDoc(tab[1], tab[1] + " story " + i, "<p>s</p>", "bob", null);
        Activity a = openNews();
        for (String[] tab : tabs) {
            AppTestSupport.tapText(AppTestSupport.root(a), tab[0], true);
            com.handmark.pulltorefresh.library.PullToRefreshListView lv = (com.handmark.pulltorefresh.library.PullToRefreshListView) AppTestSupport.find(a, tab[2]);
            android.widget.ListView list = lv.getRefreshableView();
            // With headers or footers, getAdapter returns the wrapping adapter whose count
            // includes them, so they are subtracted to count only story rows.
            assertEquals(tab[1], 10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            // Every /pre.do request now fails with 500; the pull must still end with refreshing
            // turned off, not a spinner left running.
            answerPre(query -> null);
            try {
                pullUp(lv);
                AppTestSupport.settle(1500);
                assertTrue(tab[1], !lv.isRefreshing());
            } finally {
                http().removeContext("/pre.do");
            }
            // The handler is gone, so this second pull on the same list must bring the count to
            // 11. The page that failed is therefore requested again rather than skipped.
            pullUp(lv);
            AppTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
        }
    }

    /** The article shows when its comments fail to load; a page of comments that failed comes on the next "more". */
    @Test
    public void articleAndCommentsShowAfterTheCommentListFails() throws Exception {
        NewsEndpoints n = news();
        NewsEndpoints.Doc doc = n.addDoc("recommend", "Story with many comments", "<p>Long read</p>", "bob", "/img/m.png");
        // Eleven comments, so the last one is left over after the first page and can only arrive
        // through a later "more".
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> c = new HashMap<>();
            c.put("loginName", "bob");
            c.put("creator", "Bob");
            c.put("comment", "Comment " + i);
            c.put("comment_date", "2024-01-01 10:00:00");
            doc.comments.add(c);
        }
        Activity news = openNews();
        String article;
        // Fetches the stub's real details answer before /pre.do is replaced. The replacement below
        // can then replay it for the details alias and fail every other request, including the
        // comment list.
        try (java.io.InputStream in = new java.net.URL(AppTestSupport.servers().modules.url("/pre.do?alias=mip.news.details&fdId=" + doc.fdId)).openStream()) {
            article = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        answerPre(query -> query.contains("mip.news.details") ? article : null);
        try {
            Activity failed = openArticle(news, "Story with many comments");
            // The content area "ll" must be visible and initContent must have carried the body,
            // even though the comment request failed.
            assertEquals(android.view.View.VISIBLE, AppTestSupport.find(failed, "ll").getVisibility());
            assertTrue(lastJs(failed), lastJs(failed).startsWith("javascript:initContent(") && lastJs(failed).contains("Long read"));
        } finally {
            http().removeContext("/pre.do");
        }
        // Opened again after the handler is removed, so this time the first page of comments loads
        // normally.
        Activity detail = openArticle(news, "Story with many comments");
        // The page's script bridge is registered under "MyContent"; getMoreComments is called
        // through reflection as the page's script would call it.
        Object page = shadowOf((WebView) AppTestSupport.find(detail, "wv")).getJavascriptInterface("MyContent");
        java.lang.reflect.Method more = page.getClass().getMethod("getMoreComments");
        answerPre(query -> null);
        try {
            // This "more" fails with 500 while the handler is in place.
            more.invoke(page);
            AppTestSupport.settle(1500);
        } finally {
            http().removeContext("/pre.do");
        }
        // With the stub answering again, the next "more" must bring Comment 11, so the failed page
        // was not marked as loaded.
        more.invoke(page);
        AppTestSupport.settle(1500);
        assertTrue(lastJs(detail), lastJs(detail).startsWith("javascript:addComments(") && lastJs(detail).contains("Comment 11"));
    }

    @Test
    public void openAttachments() throws Exception {
        NewsEndpoints n = news();
        NewsEndpoints.Doc doc = n.addDoc("recommend", "Story with files", "<p>see files</p>", "bob", "/img/f.png");
        // The report gets 2 as its last argument and is expected to open as two page entries; the
        // photo gets 0.
        NewsEndpoints.Attachment report = n.addAttachment(doc, "report.docx", "docx", new byte[]{1, 2}, 2);
        NewsEndpoints.Attachment photo = n.addAttachment(doc, "photo.png", "png", new byte[]{3}, 0);
        Activity detail = openArticle(openNews(), "Story with files");
        Object page = shadowOf((WebView) AppTestSupport.find(detail, "wv")).getJavascriptInterface("MyContent");
        java.lang.reflect.Method openFile = page.getClass().getMethod("openFile", String.class, String.class);

        openFile.invoke(page, report.fdId, report.fileType);
        AppTestSupport.settle(1500);
        // A docx opens in the PDF display screen with one entry per page. Entry 1 asks for page=2,
        // so page numbers in the URLs count from 1.
        Intent pdf = AppTestSupport.nextStarted(3000);
        assertEquals("com.branoro.PdfDisplayActivity", pdf.getAction());
        List<String> pages = pdf.getStringArrayListExtra("pdfs");
        assertEquals(2, pages.size());
        assertTrue(pages.get(1), pages.get(1).contains("fdId=" + report.fdId + "&page=2"));

        // A png goes straight to the picture viewer with the attachment's download URL, with no
        // page entries.
        openFile.invoke(page, photo.fdId, photo.fileType);
        Intent pic = AppTestSupport.nextStarted(3000);
        assertEquals("com.branoro.PicViewerActivity", pic.getAction());
        assertTrue(pic.getStringArrayExtra("urls")[0].contains("alias=mip.attachment.download&method=download&fdId=" + photo.fdId));
    }

    /** A .png and a .txt attachment of an article open in the picture viewer and the text viewer. */
    @Test
    public void pictureAndTextAttachmentsOpen() throws Exception {
        AppTestSupport.serveDownloads();
        NewsEndpoints n = news();
        NewsEndpoints.Doc doc = n.addDoc("recommend", "Story with a photo and notes", "<p>see files</p>", "bob", "/img/pn.png");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 40×30 PNG gives the picture viewer bytes it can decode. The one-byte photo in
        // openAttachments is enough there because that test only checks the intent.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        NewsEndpoints.Attachment photo = n.addAttachment(doc, "photo.png", "png", png.toByteArray(), 0);
        NewsEndpoints.Attachment notes = n.addAttachment(doc, "notes.txt", "txt", "Meeting at ten".getBytes("UTF-8"), 0);
        Activity detail = openArticle(openNews(), "Story with a photo and notes");
        Object page = shadowOf((WebView) AppTestSupport.find(detail, "wv")).getJavascriptInterface("MyContent");
        java.lang.reflect.Method openFile = page.getClass().getMethod("openFile", String.class, String.class);
        // Both viewers must receive URLs that start with this proxy path on the stub.
        String proxy = AppTestSupport.servers().modules.url("/mas-api/proxy?");

        openFile.invoke(page, photo.fdId, photo.fileType);
        Intent pic = AppTestSupport.nextStarted(3000);
        assertTrue(pic.getStringArrayExtra("urls")[0], pic.getStringArrayExtra("urls")[0].startsWith(proxy));
        ViewPager pictures = (ViewPager) AppTestSupport.find(AppTestSupport.open(pic), "photo_view_pager");
        // Done once Glide has put a bitmap drawable into the first page's image view, which needs
        // the download through the proxy to succeed and decode.
        AppTestSupport.await(() -> ((android.widget.ImageView) pictures.getChildAt(0).findViewById(com.branoro.connect.R.id.photoView))
                .getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);

        openFile.invoke(page, notes.fdId, notes.fileType);
        Intent txt = AppTestSupport.nextStarted(3000);
        assertTrue(txt.getStringExtra("txt_url"), txt.getStringExtra("txt_url").startsWith(proxy));
        Activity text = AppTestSupport.open(txt);
        // The text viewer must show the file's contents, ignoring surrounding whitespace.
        AppTestSupport.await(() -> "Meeting at ten".equals(((TextView) AppTestSupport.find(text, "content")).getText().toString().trim()));
    }

    /** An article's picture shows in the list, and its attachment's converted pages open and show. */
    @Test
    public void articlePictureAndAttachmentPagesShow() throws Exception {
        AppTestSupport.serveDownloads();
        NewsEndpoints n = news();
        NewsEndpoints.Doc doc = n.addDoc("recommend", "Story with a picture", "<p>see the plan</p>", "bob", "/img/plan.png");
        NewsEndpoints.Attachment plan = n.addAttachment(doc, "plan.docx", "docx", new byte[]{1, 2}, 2);
        Activity news = openNews();
        // The title's TextView sits inside its row; climbing parents until one contains item_icon
        // finds this row's own picture rather than another row's.
        android.view.View row = (android.view.View) AppTestSupport.findText(AppTestSupport.root(news), "Story with a picture").getParent();
        while (row.findViewById(R.id.item_icon) == null) row = (android.view.View) row.getParent();
        android.widget.ImageView picture = (android.widget.ImageView) row.findViewById(R.id.item_icon);
        // Waits until the list row's image view actually shows a picture loaded from the article's
        // list image path.
        AppTestSupport.await(() -> AppTestSupport.showsPicture(picture));

        Activity detail = openArticle(news, "Story with a picture");
        Object page = shadowOf((WebView) AppTestSupport.find(detail, "wv")).getJavascriptInterface("MyContent");
        page.getClass().getMethod("openFile", String.class, String.class).invoke(page, plan.fdId, plan.fileType);
        AppTestSupport.settle(1500);
        Activity pages = AppTestSupport.openNext(3000);
        AppTestSupport.settle(3000);
        // The amount label must read 2, the attachment's page total, while the PDFView on screen
        // holds exactly one page.
        assertEquals("2", ((TextView) AppTestSupport.find(pages, "tv_amount")).getText().toString());
        com.github.barteksc.pdfviewer.PDFView shown = AppTestSupport.findView(AppTestSupport.root(pages), com.github.barteksc.pdfviewer.PDFView.class);
        assertNotNull("page not shown", shown);
        assertEquals(1, shown.getPageCount());
    }

    @Test
    public void searchAndShareToChat() throws Exception {
        NewsEndpoints n = news();
        NewsEndpoints.Doc doc = n.addDoc("in", "Quarterly results are out", "<p>Revenue grew this quarter by a lot, read on</p>", "bob", "/img/q.png");
        n.addDoc("in", "Canteen menu", "<p>soup</p>", "bob", null);
        Activity news = openNews();
        AppTestSupport.click(news, "action_search");
        Activity search = AppTestSupport.next();
        EditText box = (EditText) AppTestSupport.find(search, "search_et");
        box.setText("Quarterly");
        // A single Enter key-down is enough to start the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.settle(1500);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(search), "Quarterly results are out"));
        // The other article must not appear in the results, so the search filters by the typed
        // word.
        assertEquals(null, AppTestSupport.findText(AppTestSupport.root(search), "Canteen menu"));

        AppTestSupport.tapText(AppTestSupport.root(search), "Quarterly results are out", true);
        Activity detail = AppTestSupport.next();
        WebView wv = (WebView) AppTestSupport.find(detail, "wv");
        // Same steps as openArticle, but the row is tapped on the search screen instead of the
        // news list.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/detail.html");
        AppTestSupport.settle(1500);
        AppTestSupport.click(detail, "action_share");
        Intent share = AppTestSupport.nextStarted(3000);
        assertEquals("com.branoro.ShareActivity", share.getAction());
        assertEquals("Quarterly results are out", share.getStringExtra("title"));
        // The shared URL ends with the details alias and the article id. widgetExtra is a JSON
        // object whose id field is that same id.
        assertTrue(share.getStringExtra("url"), share.getStringExtra("url").endsWith("alias=mip.news.details&fdId=" + doc.fdId));
        assertEquals(doc.fdId, new JSONObject(share.getStringExtra("widgetExtra")).getString("id"));
    }

    /** Adds an article to the recommended list, opens it and taps share: the share screen's start. */
    private Intent shareNewArticle(String title, String body, String listPicture) throws Exception {
        news().addDoc("recommend", title, body, "bob", listPicture);
        // Shares from the detail screen of the article just added; the returned intent is the next
        // activity start after the tap.
        AppTestSupport.click(openArticle(openNews(), title), "action_share");
        return AppTestSupport.nextStarted(3000);
    }

    /** Sharing a long article sends its opening words as the text, not the rest after them. */
    @Test
    public void shareSendsTheOpeningOfALongArticle() throws Exception {
        Intent share = shareNewArticle("Long story", "<p>Revenue grew this quarter by a lot, read on</p>", "/img/l.png");
        // The text is the body without its HTML tags, cut to 20 characters: "Revenue grew this qu"
        // is exactly 20 long.
        assertEquals("Revenue grew this qu", share.getStringExtra("content"));
    }

    /** Sharing an article whose picture's address is not in double quotes shares it with the list's picture. */
    @Test
    public void shareOfAnArticleWithAnUnquotedPicture() throws Exception {
        // The body's img src has no quotes, and the share uses the list picture /img/list.png
        // rather than /img/in.png.
        Intent share = shareNewArticle("Plain story", "<p>Short</p><img src=/img/in.png>", "/img/list.png");
        assertEquals("Plain story", share.getStringExtra("title"));
        assertEquals("/img/list.png", share.getStringExtra("imageUrl"));
    }
}

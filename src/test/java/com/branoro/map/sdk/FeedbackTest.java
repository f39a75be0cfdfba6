/*
 * Two tests of user feedback through the map REST client, each after logging in as bob. One reads
 * the feedback templates and sends a text. It then checks that the server's newest recorded
 * feedback carries bob's uid and that text. The other scores a module and comments on it twice by
 * the module's id, then checks the first comment page and the totals.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.map.sdk.model.Template;
import com.branoro.map.sdk.rest.result.CommentAndScore;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Jobs: send feedback (app/feedback/*), and rate and comment a module (widget/*). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackTest {

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformTestSupport.imLogin(app, "bob");
        Result<List<Template>> templates = MapSDK.provideMapRestClient(app).getFeedbackTemplate().blockingFirst();
        // The test expects the server's first template to carry this summary, so it depends on the
        // order the templates come back in.
        assertEquals("The app is slow", templates.getData().get(0).getSummary());

        Result result = MapSDK.provideMapRestClient(app).feedback("Chat list does not refresh")
                .compose(new Retry<Result>()).blockingFirst();
        assertTrue(result.isSuccess());
        // Each recorded feedback is a string array, index 0 the sender's uid and index 1 the text.
        // The last entry is taken because the server is shared across the JVM and may already hold
        // entries from other tests.
        String[] last = PlatformTestSupport.server().getFeedbacks().get(PlatformTestSupport.server().getFeedbacks().size() - 1);
        assertEquals("bob", last[0]);
        assertEquals("Chat list does not refresh", last[1]);
    }

    @Test
    public void commentsAndScores() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformTestSupport.imLogin(app, "bob");
        String id = "com.branoro.notes";
        // The boolean argument differs between the two comments below. The score of 4 is the only
        // score sent, so the score read back is 4.
        assertTrue(MapSDK.provideMapRestClient(app).addScore(id, false, 4).blockingFirst().isSuccess());
        assertTrue(MapSDK.provideMapRestClient(app).addComment(id, false, "Handy").blockingFirst().isSuccess());
        assertTrue(MapSDK.provideMapRestClient(app).addComment(id, true, "Needs search").blockingFirst().isSuccess());

        // Page 1 is expected to list the newest comment first, so "Needs search", added last, is
        // at index 0. The author shows as the display name Bob rather than the uid bob.
        CommentList page = MapSDK.provideMapRestClient(app).getCommentList(id, 1).blockingFirst().getData();
        assertEquals(2, page.getTotal());
        assertEquals("Needs search", page.getList().get(0).getComment());
        assertEquals("Bob", page.getList().get(1).getModifiedUserName());
        CommentAndScore cs = MapSDK.provideMapRestClient(app).getCommentAndScore(id).blockingFirst().getData();
        // Both comments count regardless of their boolean flag, giving 2.
        assertEquals(2, cs.getCommentNum());
        assertEquals(4, cs.getScore());
    }
}

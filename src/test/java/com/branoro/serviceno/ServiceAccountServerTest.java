/*
 * Calls the service-account and team-management REST interfaces directly against a local chat
 * server, with no screens involved. Each test gets a new server in setUp and stops it in tearDown,
 * so state does not carry over from one test to the next. Requests go through a Retrofit client
 * built like the app's. An OkHttp interceptor adds the app key, locale and access token to every
 * URL, Gson reads dates in the app's format, and the RxJava 2 adapter lets each call be read with
 * blockingFirst. A second token shows that subscriptions are kept per user.
 */
package com.branoro.serviceno;

import com.branoro.map.sdk.rest.result.Result;
import com.branoro.rest.TeamRestClient;
import com.branoro.rest.result.CreateTeamResult;
import com.branoro.serviceno.constants.ServiceNoConstants;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.ServicePage;
import com.branoro.serviceno.rest.ServiceRestClient;
import com.branoro.stub.chat.ChatStubServer;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The service-account jobs (list, add, search, detail, history, menus, keyword replies) and team
 * task management, through the app's REST interfaces and models against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceAccountServerTest {
    /**
     * This is replaced in each setUp, so every test starts from a new server.
     */
    private ChatStubServer server;
    /**
     * This client is for the first user's token; clientFor builds a client for any other user.
     */
    private ServiceRestClient client;

    @Before
    public void setUp() throws Exception {
        server = new ChatStubServer(0).start();
        client = clientFor("token-alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As ServiceBean builds it: the same Gson date format, and the user's accessToken added. */
    private ServiceRestClient clientFor(final String token) {
        // The interceptor rewrites every request's URL, adding appKey, locale and accessToken as
        // query parameters; the token is what separates one user's subscriptions from another's.
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder()
                    .addQueryParameter("appKey", "app").addQueryParameter("locale", "cn_ZH")
                    .addQueryParameter("accessToken", token).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        // The Gson date format matches the server's time strings, such as an article's createTime,
        // and the Rx adapter makes each interface method return an Observable.
        return new Retrofit.Builder().client(http).baseUrl(server.url("mxp/"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ServiceRestClient.class);
    }

    @Test
    public void subscribeListAndUnsubscribe() {
        // Page 1 of the open accounts holds all three, and there is no next page.
        Result<ServicePage> open = client.getServiceAll(1).blockingFirst();
        assertTrue(open.isSuccess());
        assertEquals(3, open.getData().getList().size());
        assertFalse(open.getData().isHasNextPage());

        assertTrue(client.addSubcription("102").blockingFirst().isSuccess());
        List<ServiceInfo> mine = client.getSubService().blockingFirst().getData();
        assertEquals(1, mine.size());
        assertEquals(Integer.valueOf(102), mine.get(0).getSid());
        assertEquals("IT Helpdesk", mine.get(0).getTitle());
        assertFalse(mine.get(0).isDisabled());
        // another user's list is their own
        assertTrue(clientFor("token-bob").getSubService().blockingFirst().getData().isEmpty());
        // The open list leaves out accounts this user has subscribed to: three minus the one
        // subscribed gives two.
        assertEquals(2, client.getServiceAll(1).blockingFirst().getData().getList().size());

        assertTrue(client.delSubcription("102").blockingFirst().isSuccess());
        // After the unsubscribe, the user's list is empty again.
        assertTrue(client.getSubService().blockingFirst().getData().isEmpty());
    }

    @Test
    public void searchDetailAndSessionId() {
        // The name search finds one account, and its sid, sent as a string, then fetches the
        // detail.
        List<ServiceInfo> found = client.getServiceForName("canteen").blockingFirst().getData();
        assertEquals(1, found.size());
        ServiceInfo detail = client.getServiceById(String.valueOf(found.get(0).getSid())).blockingFirst().getData();
        assertEquals("Today's menu", detail.getSummary());
        // The chat session id is the prefix service_no_ followed by the sid, here 103.
        assertEquals("service_no_103", ServiceNoConstants.getSessionSid(detail.getSid()));
    }

    @Test
    public void menusRepliesAndHistory() {
        ServiceMenu menu = client.getMenuById("101").blockingFirst().getData();
        assertEquals("1", menu.getReleaseType());
        assertEquals("Latest", menu.getButton_list().get(0).getName());
        // The first button's first action has type 2, and its value is an id that fetchImgText
        // turns into the article.
        assertEquals(2, menu.getButton_list().get(0).getAct_list().get(0).getType());
        String imgTextId = menu.getButton_list().get(0).getAct_list().get(0).getValue();
        List<ServiceMessageInfo> article = client.fetchImgText(imgTextId).blockingFirst().getData();
        assertEquals("Quarterly results", article.get(0).getTitle());
        // createTime only comes through when the Gson date format set in clientFor is applied.
        assertNotNull(article.get(0).getCreateTime());

        assertEquals("Welcome to Company News", client.welcome("101").blockingFirst().getData());
        // The keyword matches whatever its case, so the upper-case word still gets the password
        // reply, as a plain text push.
        ServicePushInfo reply = client.matchKeyword("102", "I forgot my PASSWORD").blockingFirst().getData();
        assertEquals("text", reply.getPushType());
        assertTrue(reply.getContent().contains("self-service portal"));
        assertEquals("IT Helpdesk received your message", client.autoReply("102").blockingFirst().getData());

        ServiceHistoryPage history = client.getHistory("101", 1).blockingFirst().getData();
        // Both pushes fit on page 1, which is marked as the last page.
        assertTrue(history.isLastPage());
        assertEquals(2, history.getList().size());
        // newest first: the text pushed after the article
        assertEquals("Welcome to the new office", history.getList().get(0).getContent());
        // getEPushType turns the stored push type into the enum; the older of the two pushes is
        // the article.
        assertEquals(ServicePushInfo.PushType.NEWS, history.getList().get(1).getEPushType());
    }

    @Test
    public void teamTaskManagementIsCreatedOncePerGroup() throws Exception {
        // Team management has its own path and uses a plain Gson Retrofit with no Rx adapter, so
        // each call runs with execute and is read from its body.
        TeamRestClient team = new Retrofit.Builder().baseUrl(server.url("teammng/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(TeamRestClient.class);
        CreateTeamResult first = team.createTeam("{\"name\":\"Group A\"}", "[{\"uid\":\"alice\"}]", "team-1").execute().body();
        assertTrue(first.isSuccess());
        CreateTeamResult again = team.createTeam("{\"name\":\"Group A\"}", "[]", "team-1").execute().body();
        // A second create with the same third argument returns the first team's id, even with a
        // different member list.
        assertEquals(first.getTeamId(), again.getTeamId());
        // An empty third argument is refused.
        assertFalse(team.createTeam("{}", "[]", "").execute().body().isSuccess());
    }
}

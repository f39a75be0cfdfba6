/*
 * Tests how the map REST client turns result codes into errors and how it renews an expired token.
 * Each test logs alice in, then either expires her token on the server or sends a request the
 * server rejects. With Retry composed, or with MapRestErrorHandler.checkResult on a Retrofit Call,
 * an expired token leads to a re-login and a repeat of the request, leaving MapSDK with a new
 * token. Without Retry, expiry and other codes reach the MapObserver's onFailed as typed
 * exceptions.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;
import com.branoro.map.sdk.rest.error.MapRequestException;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.stub.platform.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Rules: result codes (MapObserver) and token expiry with one re-login (Retry: 60004 / 30004 ->
 * user/autologin with the secretKey -> the request again, once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultCodeRulesTest {

    @Test
    public void expiredTokenIsRenewedOnceAndTheRequestRepeated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = PlatformTestSupport.imLogin(app, "alice");
        PlatformTestSupport.server().expireToken(token);

        Result<CheckUpdate> result = MapSDK.provideMapRestClient(app).checkUpdate()
                .compose(new Retry<Result<CheckUpdate>>()).blockingFirst();
        assertTrue(result.isSuccess());
        // A changed token in MapSDK shows the re-login stored what it received rather than only
        // repeating the call.
        assertNotEquals(token, MapSDK.getAccessToken());
        // the renewed token is the one the server now accepts
        assertEquals(PlatformStubServer.CODE_OK, MapSDK.provideMapRestClient(app).checkUpdate().blockingFirst().getCode());
    }

    @Test
    public void expiredTokenIsRenewedForACheckedCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = PlatformTestSupport.imLogin(app, "alice");
        PlatformTestSupport.server().expireToken(token);

        // The Call comes from the map Retrofit instance through the local UpdateCalls interface,
        // so app/checkupdate resolves against the map base URL.
        Call<Result<CheckUpdate>> call = MapSDK.provideRetrofit(app).create(UpdateCalls.class).checkUpdate();
        Result<CheckUpdate> result = MapRestErrorHandler.getInstance(app).checkResult(call);
        assertTrue(result.isSuccess());
        assertNotEquals(token, MapSDK.getAccessToken());
    }

    /**
     * Declares only the update path so the test gets a plain Retrofit Call instead of an
     * Observable.
     */
    interface UpdateCalls {
        @GET("app/checkupdate")
        Call<Result<CheckUpdate>> checkUpdate();
    }

    @Test
    public void withoutRetryExpiryReachesTheObserver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = PlatformTestSupport.imLogin(app, "alice");
        PlatformTestSupport.server().expireToken(token);
        // With no Retry composed, the expired-token result is not renewed and arrives as the
        // observer's error.
        Throwable error = observe(MapSDK.provideMapRestClient(app).checkUpdate());
        assertTrue(error instanceof AccessTokenExpiredException);
        assertEquals(PlatformStubServer.CODE_TOKEN_EXPIRED, ((AccessTokenExpiredException) error).getErrorCode());
    }

    @Test
    public void onlyOneReLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformStubServer server = PlatformTestSupport.server();
        String token = PlatformTestSupport.imLogin(app, "alice");
        server.expireToken(token);
        server.setTokenLifeMillis(-1000);
        // The count is read first and compared as a difference, because the shared server's
        // counter includes re-logins from earlier tests.
        int before = server.getAutoLoginCount();
        try {
            // every token the re-login gives is expired too: one re-login, then the expiry reaches the observer
            Throwable error = observe(MapSDK.provideMapRestClient(app).checkUpdate()
                    .compose(new Retry<Result<CheckUpdate>>()));
            assertTrue(error instanceof AccessTokenExpiredException);
            assertEquals(1, server.getAutoLoginCount() - before);
        } finally {
            // Restores a lifetime of 2 × 60 × 60 × 1000 = 7,200,000 ms, even on failure, so later
            // tests sharing this server get usable tokens.
            server.setTokenLifeMillis(2 * 60 * 60 * 1000L);
        }
    }

    @Test
    public void otherCodesBecomeMapRequestException() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformTestSupport.imLogin(app, "alice");
        // A blank feedback text draws the bad-request code. That is not a token code, so it
        // becomes a MapRequestException.
        Throwable error = observe(MapSDK.provideMapRestClient(app).feedback(" "));
        assertTrue(error instanceof MapRequestException);
        assertEquals(PlatformStubServer.CODE_BAD_REQUEST, ((MapRequestException) error).getErrorCode());

        // An unknown token draws the no-token code, which the observer reports as an
        // AccessTokenExpiredException as well.
        MapSDK.setAccessToken("not-a-token");
        error = observe(MapSDK.provideMapRestClient(app).checkUpdate());
        assertTrue(error instanceof AccessTokenExpiredException);
        assertEquals(PlatformStubServer.CODE_NO_TOKEN, ((AccessTokenExpiredException) error).getErrorCode());
    }

    /**
     * Subscribes with a MapObserver and blocks up to 15 seconds for either callback. It returns
     * the failure, or null on success or timeout; showToast returning false keeps errors from
     * being shown as toasts.
     */
    private static <T extends Result> Throwable observe(io.reactivex.Observable<T> observable) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<>();
        observable.subscribe(new MapObserver<T>() {
            @Override
            public void onSuccess(T t) {
                latch.countDown();
            }

            @Override
            public void onFailed(Throwable e) {
                error.set(e);
                latch.countDown();
            }

            @Override
            public boolean showToast(Throwable e) {
                return false;
            }
        });
        // The await result is not checked: a timeout leaves null, which fails the instanceof
        // assertions in the callers.
        latch.await(15, TimeUnit.SECONDS);
        return error.get();
    }
}

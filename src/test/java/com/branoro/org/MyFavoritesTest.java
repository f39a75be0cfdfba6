/*
 * Adds a chat message to favourites through MyFavoritesBean, lists it back and deletes it by id
 * against the platform server. Each test initialises the IM client, logs alice in and builds a
 * BaseActivity that every bean call takes. Adding and deleting return without a result, so each
 * test polls with PlatformTestSupport.waitFor. For an add, the callable returns null until the
 * list shows the entry. For a delete, it waits until the callback has run. The list helper sends a
 * blocking request and fails the test unless the result is a success.
 */
package com.branoro.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.bean.MyFavoritesBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.map.sdk.PlatformTestSupport;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.rest.result.MyFavoritesListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Favourites through MyFavoritesBean against the stand-in platform server: a message added from a
 * chat is listed with its sender and content, and deleting it by id removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class MyFavoritesTest {

    /**
     * Blocks on the first emission of the list request for MapSDK.getUid() with a null second
     * argument. It asserts success before returning the entries, so a failed request inside a
     * polling callable also fails the test.
     */
    private static List<MyFavoritesListResult.FavEntity> list(BaseActivity activity) {
        Result<MyFavoritesListResult> result = MyFavoritesBean.getFavouriteClient(activity)
                .myFavoritesList(MapSDK.getUid(), null).blockingFirst();
        assertTrue(result.isSuccess());
        return result.getData().getList();
    }

    @Test
    public void addListDelete() throws Exception {
        // The IM client is initialised with the platform's app key and alice is logged in before
        // any favourite call is made.
        MIMClient.init(RuntimeEnvironment.getApplication(), PlatformTestSupport.APP_KEY, "_", true, null);
        PlatformTestSupport.imLogin(RuntimeEnvironment.getApplication(), "alice");
        final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Starting from an empty list ties the later size of 1 to this one add.
        assertEquals(0, list(activity).size());

        IMMessage message = new IMMessage();
        message.setSId("alice_bob");
        message.setFId("bob");
        message.setFName("Bob");
        message.setMid("mid-1");
        message.setType(1);
        message.setSubType(0);
        message.setBody("see you at ten");
        message.setTimestamp(1000L);
        // The callable returns null while the list is empty and the whole list once it is not, so
        // added holds the list as soon as the entry appears.
        MyFavoritesBean.add(activity, message);
        List<MyFavoritesListResult.FavEntity> added = PlatformTestSupport.waitFor(new Callable<List<MyFavoritesListResult.FavEntity>>() {
            @Override
            public List<MyFavoritesListResult.FavEntity> call() {
                List<MyFavoritesListResult.FavEntity> l = list(activity);
                return l.isEmpty() ? null : l;
            }
        });
        assertEquals(1, added.size());
        MyFavoritesListResult.FavEntity fav = added.get(0);
        // The sender id set with setFId comes back as mip, and the name and body come back inside
        // the content info.
        assertEquals("bob", fav.getMip());
        assertEquals("Bob", fav.getContentInfo().getFName());
        assertEquals("see you at ten", fav.getContentInfo().getBody());

        final List<String> deleted = new ArrayList<>();
        // delete reports the removed ids through the callback's iterator; they are copied into a
        // list that the next poll watches until it is non-empty.
        MyFavoritesBean.delete(activity, Collections.singletonList(fav.getId()), new MyFavoritesBean.DelCallback() {
            @Override
            public void onResult(Iterator<String> iterator) {
                while (iterator.hasNext()) deleted.add(iterator.next());
            }
        });
        PlatformTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !deleted.isEmpty();
            }
        });
        // Exactly the requested id is reported, and a fresh list is empty again.
        assertEquals(Collections.singletonList(fav.getId()), deleted);
        assertEquals(0, list(activity).size());
    }

    @Test
    public void deletingOneGoneAndOneListedReportsOnlyTheListedAsDeleted() throws Exception {
        MIMClient.init(RuntimeEnvironment.getApplication(), PlatformTestSupport.APP_KEY, "_", true, null);
        PlatformTestSupport.imLogin(RuntimeEnvironment.getApplication(), "alice");
        final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        IMMessage message = new IMMessage();
        message.setSId("alice_bob");
        message.setFId("bob");
        message.setMid("mid-2");
        message.setType(1);
        message.setSubType(0);
        message.setBody("lunch?");
        message.setTimestamp(1000L);
        MyFavoritesBean.add(activity, message);
        // Polls until the add appears and keeps the id of the first listed entry for the delete
        // below.
        final String id = PlatformTestSupport.waitFor(new Callable<String>() {
            @Override
            public String call() {
                List<MyFavoritesListResult.FavEntity> l = list(activity);
                return l.isEmpty() ? null : l.get(0).getId();
            }
        });

        // the first was already deleted elsewhere, so the server refuses it
        final List<String> deleted = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag. Waiting on the flag rather
        // than on the list ends the wait even when the callback reports no id.
        final boolean[] done = {false};
        MyFavoritesBean.delete(activity, Arrays.asList("gone-1", id), new MyFavoritesBean.DelCallback() {
            @Override
            public void onResult(Iterator<String> iterator) {
                while (iterator.hasNext()) deleted.add(iterator.next());
                done[0] = true;
            }
        });
        PlatformTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // Of the two ids sent, only the listed one is reported; "gone-1" is left out.
        assertEquals(Collections.singletonList(id), deleted);
    }
}

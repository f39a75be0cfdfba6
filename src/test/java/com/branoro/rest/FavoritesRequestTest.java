/*
 * Builds a favourite-add request that has no source name and turns it into the form map that is
 * sent. It checks that the map has no source_name key and no null value. It then puts the form's
 * user_id and content strings into a JSON entity, parses it with Gson as a FavEntity, and checks
 * that the content info's name and body come back.
 */
package com.branoro.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.rest.request.MyFavoritesAddRequest;
import com.branoro.rest.result.MyFavoritesListResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;

public class FavoritesRequestTest {

    /**
     * A favourite from a one-to-one chat has no source name: the form must carry no null value
     * (Retrofit refuses it), and the content sent must read back as the entity's content info.
     */
    @Test
    public void addFormHasNoNullsAndContentReadsBack() {
        MyFavoriteInfo content = new MyFavoriteInfo();
        content.setFName("Zhang San");
        content.setMid("m1");
        content.setBody("hello");
        MyFavoritesAddRequest request = new MyFavoritesAddRequest();
        request.setUser_id("zhangsan");
        request.setUser_name("Zhang San");
        request.setMid("m1");
        request.setFavorite_type("1_0");
        request.setContent(content);

        // Only the setters above are called, so source_name is never set and must be absent from
        // the map rather than mapped to null.
        Map<String, String> form = request.toFiledMap();
        assertFalse(form.containsKey("source_name"));
        assertFalse(form.containsValue(null));

        JsonObject entity = new JsonObject();
        entity.addProperty("id", "7");
        entity.addProperty("mip", form.get("user_id"));
        // The form carries the content as a string. Because getContentInfo then yields fName and
        // body, that string reads back as the same content.
        entity.addProperty("content", form.get("content"));
        MyFavoritesListResult.FavEntity fav = new Gson().fromJson(entity, MyFavoritesListResult.FavEntity.class);
        assertNotNull(fav.getContentInfo());
        assertEquals("Zhang San", fav.getContentInfo().getFName());
        assertEquals("hello", fav.getContentInfo().getBody());
    }
}

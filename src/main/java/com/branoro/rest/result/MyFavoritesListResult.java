/*
 * Gson fills one page of favourites, each a FavEntity that can also be passed between screens as a
 * Parcelable. Only the five raw strings are stored and parcelled; the parsed message in
 * contentInfo is derived from the content string on demand, so a copy rebuilt from a Parcel parses
 * it again on first use.
 */
package com.branoro.rest.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.google.gson.Gson;

import java.util.List;

/**
 * Reply data of my/favorite/list: one page of the user's favourites, newest first.
 */
public class MyFavoritesListResult {

    private List<FavEntity> list;

    public List<FavEntity> getList() {
        return list;
    }

    /**
     * A favourite. content is the JSON of the favourited message as sent to my/favorite/add, mip
     * the uid of the message's sender, sourceName the group it came from.
     */
    public static class FavEntity implements Parcelable {

        private String id;
        private String mip;
        private String content;
        private String sourceName;
        private String favoriteTime;
        /**
         * transient keeps Gson from reading or writing this field, and writeToParcel does not
         * write it either, so it is always a cache of content and never sent or restored.
         */
        private transient MyFavoriteInfo contentInfo;

        public String getId() {
            return id;
        }

        public String getMip() {
            return mip;
        }

        public String getContent() {
            return content;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getFavoriteTime() {
            return favoriteTime;
        }

        /**
         * The message content parsed from content, once.
         */
        public MyFavoriteInfo getContentInfo() {
            // Parses only when nothing is cached and there is text to parse; with null content
            // this returns null on every call.
            if (contentInfo == null && content != null) {
                contentInfo = new Gson().fromJson(content, MyFavoriteInfo.class);
            }
            return contentInfo;
        }

        /**
         * Reads the strings in exactly the order writeToParcel writes them; changing the order in
         * one method without the other swaps the fields of every unparcelled favourite.
         */
        protected FavEntity(Parcel in) {
            id = in.readString();
            mip = in.readString();
            content = in.readString();
            sourceName = in.readString();
            favoriteTime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(mip);
            dest.writeString(content);
            dest.writeString(sourceName);
            dest.writeString(favoriteTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FavEntity> CREATOR = new Creator<FavEntity>() {
            @Override
            public FavEntity createFromParcel(Parcel in) {
                return new FavEntity(in);
            }

            @Override
            public FavEntity[] newArray(int size) {
                return new FavEntity[size];
            }
        };
    }
}

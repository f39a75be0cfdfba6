/*
 * Identifies a user by account plus app key and can be sent through a Parcel. Equality and hashing
 * use only account, so two instances with the same account but different app keys are equal and
 * collide in hash collections. ConstantPool hands out shared instances from two caches. The first
 * is a 100-entry LRU cache keyed by the account/appkey pair. The second is an unbounded map keyed
 * by a caller-chosen key whose cached instance is overwritten with the latest values. list2Uids
 * flattens a list into its account strings.
 */
package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.LruCache;

import com.branoro.common.sdk.log.MLog;

import java.util.List;

public class UserIdentifierInfo implements Parcelable {

    public static final Creator<UserIdentifierInfo> CREATOR = new Creator<UserIdentifierInfo>() {
        @Override
        public UserIdentifierInfo createFromParcel(Parcel in) {
            return new UserIdentifierInfo(in);
        }

        @Override
        public UserIdentifierInfo[] newArray(int size) {
            return new UserIdentifierInfo[size];
        }
    };

    /**
     * The only field that equals and hashCode look at.
     */
    private String account;
    private String appKey;

    private UserIdentifierInfo() {
    }

    // 缓存池
    public static class ConstantPool
    {
        /**
         * An Android LruCache with its default sizing, so the limit is 100 entries and the least
         * recently used entry is evicted first.
         */
        private static LruCache<String, UserIdentifierInfo> cachePool = new LruCache<String, UserIdentifierInfo>(100);

        /**
         * Has no size limit, so every distinct key passed to the three-argument obtain stays
         * cached for the life of the process.
         */
        private static ArrayMap<String, UserIdentifierInfo> cachePoolMap = new ArrayMap<>();

        public static UserIdentifierInfo obtain(String account, String appkey)
        {
            // The two strings are joined after a prefix holding their lengths (-1 for null), so
            // distinct pairs never share a key.
            String key = (account == null ? -1 : account.length()) + ":"
                    + (appkey == null ? -1 : appkey.length()) + ":" + account + appkey;
            // For example, account "ab" and appkey "c" give the key "2:1:abc", and a null account
            // with "x" gives "-1:1:nullx". On a hit every caller gets the same mutable object, so
            // setAccount or setAppKey on it changes what later callers receive.
            UserIdentifierInfo userIdentifierInfo = cachePool.get(key);
            if(userIdentifierInfo == null){
                userIdentifierInfo = new UserIdentifierInfo(account,appkey);
                cachePool.put(key,userIdentifierInfo);
            }
            return userIdentifierInfo;
        }

        /**
         * Lookup uses only the supplied key. On a hit the cached object's account and appKey are
         * replaced, so anyone already holding that instance sees the new values.
         */
        public static UserIdentifierInfo obtain(String key, String account, String appkey){
            UserIdentifierInfo userIdentifierInfo = cachePoolMap.get(key);
            if(userIdentifierInfo == null){
                userIdentifierInfo = new UserIdentifierInfo(account,appkey);
                cachePoolMap.put(key,userIdentifierInfo);
            }else {
                userIdentifierInfo.setAccount(account);
                userIdentifierInfo.setAppKey(appkey);
            }
            return userIdentifierInfo;
        }
    }

    public UserIdentifierInfo(String account, String appKey) {
        this.account = account;
        this.appKey = appKey;
    }

    protected UserIdentifierInfo(Parcel in) {
        account = in.readString();
        appKey = in.readString();
    }

    /**
     * Returns the accounts in list order.
     */
    public static String[] list2Uids(List<UserIdentifierInfo> uidBeans) {
        String[] uids;
        try {
            uids = new String[uidBeans.size()];
            for (int i = 0; i < uidBeans.size(); i++) {
                uids[i] = uidBeans.get(i).getAccount();
            }
        } catch (Exception e) {
            // A null list, or a null element anywhere in it, makes the whole result an empty array
            // rather than a partial one.
            uids = new String[0];
        }
        return uids;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares account only, and TextUtils.equals treats two null accounts as equal.
        if (obj instanceof UserIdentifierInfo) {
            try {
                return TextUtils.equals(account, ((UserIdentifierInfo) obj).account);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing account alone; a null account hashes to 0.
        return account == null ? 0 : account.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor, which reads account first and
        // then appKey.
        dest.writeString(account);
        dest.writeString(appKey);
    }
}

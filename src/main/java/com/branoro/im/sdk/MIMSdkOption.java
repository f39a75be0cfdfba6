/*
 * Holds one set of connection settings (server, port, username, password, token) that MIMClient
 * copies and passes to the socket client, plus static file-cache settings. The class is
 * Serializable so deepClone() can copy an instance by writing it out and reading it back through
 * Java serialization. Static fields such as defRecFileDir are not part of that copy. initPath()
 * must run before defRecFileDir is read.
 */
package com.branoro.im.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MIMSdkOption implements Serializable {

    private static final long serialVersionUID = 556485877676621258L;
    private static final String DOWNLOAD_FILE_CACHE_DIR_NAME = "MideaFileCache";
    public static final String DOWNLOAD_TEMP_SUFFIX = ".download";
    public static final String PREF_NAME = "im_pref";
    public static final String CHARSET_UTF_8 = "UTF-8";
    /**
     * Set by initPath(); it stays null until then, or if initPath() fails.
     */
    public static String defRecFileDir;
    public static final int fileBlockSize = 50000;

    public String server;
    public int port;
    public String username;
    public String password;
    public String accessToken;

    public MIMSdkOption() {
    }

    /**
     * Resets every instance field. MIMClient.disconnect() calls this before dropping its copy.
     */
    public void clear() {
        server = null;
        port = 0;
        username = null;
        password = null;
        accessToken = null;
    }

    /**
     * 确定文件缓存目录路径
     */
    public static void initPath(Context context) {
        File dirFile = null;
        try {
            // Uses the external cache when an SD card is present and that directory is non-null,
            // and falls back to the internal cache otherwise. The folder name is only appended
            // here; no directory is created.
            if (StorageUtils.isSDCardPresent()) {
                dirFile = context.getExternalCacheDir();
            }
            if (dirFile == null) {
                dirFile = context.getCacheDir();
            }
            defRecFileDir = dirFile.getPath() + File.separator + DOWNLOAD_FILE_CACHE_DIR_NAME;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(e);
        }
    }

    @Override
    public String toString() {
        // Password and token print as *** when set and as null when unset, which keeps their
        // values out of logs.
        return "MIMSdkOption{" +
                "server='" + server + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? null : "***") + '\'' +
                ", accessToken='" + (accessToken == null ? null : "***") +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null) {
            MIMSdkOption newSdkOption = (MIMSdkOption)obj;
            // All five fields must match, and TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(server, newSdkOption.server) && port == newSdkOption.port && TextUtils.equals(username, newSdkOption.username)
                    && TextUtils.equals(password, newSdkOption.password) && TextUtils.equals(accessToken, newSdkOption.accessToken)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The serialization round trip yields a new object with its own field values; any stream
     * failure is thrown to the caller.
     */
    public MIMSdkOption deepClone() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return (MIMSdkOption)ois.readObject();
    }

    public String toJson() {
        // Gson serializes the instance fields, including password and token; static fields are
        // excluded by Gson's default.
        return new Gson().toJson(this);
    }
}

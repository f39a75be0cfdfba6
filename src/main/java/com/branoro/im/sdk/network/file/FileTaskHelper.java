/*
 * Holds the pending file tasks as static maps from a key to the set of messages waiting on it:
 * uploads are keyed by local file path, and thumbnail and full-file downloads by task id. The add
 * methods create the set for a key on first use; the pop methods take a key's messages out, while
 * the get, contains and hasTask methods only read. After a failed connection, onConnectFail()
 * moves the three live maps into the Temp fields for FileSocketClient.reSend() to replay and
 * installs empty ones. postErrorInTask() followed by clearTask() reports the tasks and drops them
 * instead.
 */
package com.branoro.im.sdk.network.file;

import android.text.TextUtils;

import com.branoro.im.sdk.R;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.model.IMMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class FileTaskHelper {

    /**
     * 上传任务缓存
     * key-文件路径
     */
    public static Map<String, Set<IMMessage>> uploadTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());

    /**
     * 下载缩略图任务缓存
     * key- 任务ID
     */
    public static Map<String, Set<IMMessage>> thumTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
    /**
     * Full-file download tasks, keyed by task id like the thumbnail cache.
     */
    public static Map<String, Set<IMMessage>> fileTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());


    /**
     * Snapshots set only by onConnectFail(); null until it first runs.
     */
    public static Map<String, Set<IMMessage>> uploadTaskCacheTemp = null;
    public static Map<String, Set<IMMessage>> thumTaskCacheTemp = null;
    public static Map<String, Set<IMMessage>> fileTaskCacheTemp = null;

    /**
     * Taken only by the two pop methods, so one pop cannot interleave with the other; the add and
     * read methods do not take it.
     */
    private static final Object lock = new Object();

    private FileTaskHelper() {

    }

    /**
     * 添加下载缩略图
     */
    public static void addThumQueue(String key, IMMessage value) {
        if (TextUtils.isEmpty(key))
            throw new RuntimeException("taskId can't be null;");

        if (value == null)
            throw new RuntimeException("message can't be null;");

        // The set is created on first use; as a HashSet it keeps only one of any messages that are
        // equal.
        Set<IMMessage> messages = thumTaskCache.get(key);
        if (messages == null) {
            messages = new HashSet<>();
            thumTaskCache.put(key, messages);
        }
        messages.add(value);
    }

    /**
     * 添加下载大图
     */
    public static void addFileQueue(String key, IMMessage value) {
        if (TextUtils.isEmpty(key))
            throw new RuntimeException("taskId can't be null;");

        if (value == null)
            throw new RuntimeException("message can't be null;");

        Set<IMMessage> messages = fileTaskCache.get(key);
        if (messages == null) {
            messages = new HashSet<>();
            fileTaskCache.put(key, messages);
        }
        messages.add(value);
    }

    /**
     * 添加下载大图
     */
    public static void addFileQueue(String key, Set<IMMessage> msgs) {
        if (TextUtils.isEmpty(key))
            throw new RuntimeException("taskId can't be null;");

        if (msgs == null)
            throw new RuntimeException("message can't be null;");

        // Copies the given messages into the key's set; the caller's set itself is not stored.
        Set<IMMessage> messages = fileTaskCache.get(key);
        if (messages == null) {
            messages = new HashSet<>();
            fileTaskCache.put(key, messages);
        }
        messages.addAll(msgs);
    }


    public static void addUploadQueue(String filePath, IMMessage message) {
        if (TextUtils.isEmpty(filePath))
            throw new RuntimeException("taskId can't be null;");

        if (message == null)
            throw new RuntimeException("message can't be null;");

        // Keyed by file path, so every message sharing one file waits on the same upload.
        Set<IMMessage> messages = uploadTaskCache.get(filePath);
        if (messages == null) {
            messages = new HashSet<>();
            uploadTaskCache.put(filePath, messages);
        }
        messages.add(message);
    }


    public static boolean containsThum(String taskId) {
        return thumTaskCache.containsKey(taskId);
    }

    public static boolean containsFile(String taskId) {
        return fileTaskCache.containsKey(taskId);
    }

    public static boolean containsUpload(String filePath) {
        return uploadTaskCache.containsKey(filePath);
    }

    /**
     * 获取并移除一个任务ID下的所有消息对象
     */
    public static Set<IMMessage> popAllMessagesByTaskId(String taskId) {
        synchronized (lock) {
            Set<IMMessage> msgs = new HashSet<>(5);
            // A task id may have both thumbnail and full-file messages. Both sets are merged into
            // one new set and both entries removed, so a message present in both appears once, and
            // an unknown id yields an empty set.
            if (thumTaskCache.get(taskId) != null) {
                msgs.addAll(thumTaskCache.get(taskId));
            }

            if (fileTaskCache.get(taskId) != null) {
                msgs.addAll(fileTaskCache.get(taskId));
            }
            thumTaskCache.remove(taskId);
            fileTaskCache.remove(taskId);
            return msgs;
        }
    }

    public static Set<IMMessage> popUploadMessagesByFilepath(String filepath) {
        synchronized (lock) {
            // Unlike popAllMessagesByTaskId(), an unknown path returns null.
            Set<IMMessage> msgs = uploadTaskCache.get(filepath);
            uploadTaskCache.remove(filepath);
            return msgs;
        }
    }


    /**
     * 获取一个任务ID下所有消息对象(不移除)
     */
    public static Set<IMMessage> getAllMessagesByTaskId(String taskId) {
        // Builds a new set, so changing it does not touch the caches.
        Set<IMMessage> msgs = new HashSet<>(5);
        if (thumTaskCache.get(taskId) != null) {
            msgs.addAll(thumTaskCache.get(taskId));
        }

        if (fileTaskCache.get(taskId) != null) {
            msgs.addAll(fileTaskCache.get(taskId));
        }
        return msgs;
    }


    public static boolean hasTask() {
        // True if any of the three caches holds at least one key.
        return !(uploadTaskCache.isEmpty() && thumTaskCache.isEmpty() && fileTaskCache.isEmpty());
    }

    public static void onConnectFail() {
        // The old maps become the snapshots read by FileSocketClient.reSend(), and new empty maps
        // take their place, so tasks added later are kept apart from the ones replayed.
        uploadTaskCacheTemp = uploadTaskCache;
        thumTaskCacheTemp = thumTaskCache;
        fileTaskCacheTemp = fileTaskCache;

        uploadTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
        thumTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
        fileTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
    }


    public static void clearTask() {
        // Unlike onConnectFail(), the old maps are not kept, and the Temp fields stay as they
        // were.
        uploadTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
        thumTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
        fileTaskCache = Collections.synchronizedMap(new HashMap<String, Set<IMMessage>>());
    }


    public static void postErrorInTask() {
        // Must run before clearTask(), while the maps still hold the tasks;
        // FileSocketClient.reconnect() calls them in that order.
        reportErrors(uploadTaskCache);
        reportErrors(thumTaskCache);
        reportErrors(fileTaskCache);
    }

    private static void reportErrors(Map<String, Set<IMMessage>> taskOldCache) {
        if (taskOldCache != null) {
            Set<String> keySet = taskOldCache.keySet();
            for (String key : keySet) {
                Set<IMMessage> messages = taskOldCache.get(key);
                // One local network error event per message, posted on the default EventBus; a
                // message stored under two keys gets two events.
                for (IMMessage msg : messages) {
                    FileErrorEvent event = new FileErrorEvent.Builder()
                            .buildLocalError(R.string.file_err_network_exception, msg);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }
}

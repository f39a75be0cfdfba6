/*
 * Downloads course files over HTTP into a local cache, can pause and resume them, and keeps each
 * file's progress in its course entity's extra column as JSON. getInstance builds one shared bean,
 * and init wires the DAOs and then corrects stored progress on an IO thread. resumeDownload and
 * restartDownload reserve the file id in downloadStates through canDownload, then doDownload
 * streams bytes on a new thread into a file named by the MD5 of the id. Each chunk goes through
 * updateState, which rewrites the JSON, commits it at pause, error or finish, and posts an
 * EventBus event. pauseDownload changes the map entry, and the running loop stops at its next
 * chunk.
 */
package com.branoro.course.bean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.ForeignCollection;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.MD5Util;
import com.branoro.course.R;
import com.branoro.course.event.CourseEvents;
import com.branoro.course.bean2.Course;
import com.branoro.course.bean2.CourseEntity;
import com.branoro.course.bean2.DownloadState;
import com.branoro.course.bean2.FileType;
import com.branoro.course.database.CourseDao;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.database.OutDatabaseHelper;
import com.branoro.course.util.FileTypeDetector;
import com.branoro.course.util.TimeUtil2;
import com.branoro.course.util.UnzipTask;
import com.branoro.utils.PullUtil;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class DownloadBean {
    /**
     * Private and touched only by the two synchronized accessors, so every read and write holds
     * the instance lock.
     */
    private boolean running = false;
    /**
     * Keyed by file id; an entry means a task is reserved or running for that file. DOWNLOADING
     * lets the read loop continue and any other value stops it. The task removes its entry when it
     * ends.
     */
    private ConcurrentHashMap<String, DownloadState> downloadStates;
    private Context context;
    private CourseEntityDao entityDao;
    private CourseDao courseDao;
    /**
     * Holds the background subscriptions started by resumeUnfinished and doDownload, and close
     * disposes them.
     */
    private CompositeDisposable disposables;

    public DownloadBean(Context context) {
        this.context = context;
    }


    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public ConcurrentHashMap<String, DownloadState> getDownloadStates() {
        return downloadStates;
    }

    private static DownloadBean instance;

    /**
     * Lazily creates the shared bean and keeps only the application context, not the caller's.
     * init runs once, when the bean is created.
     */
    public static DownloadBean getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadBean(context.getApplicationContext());
            instance.init();
        }
        return instance;
    }

    /**
     * Order matters: disposables must exist before resumeUnfinished adds to it, and both DAOs must
     * be set before the background scan and updateState use them.
     */
    public void init() {
        disposables = new CompositeDisposable();
        entityDao = CourseEntityDao.getInstance(context);
        courseDao = CourseDao.getInstance(context);
        logDatabaseTables();
        downloadStates = new ConcurrentHashMap<>();
        resumeUnfinished();
    }

    /**
     * Flowable.empty completes at once, and observeOn moves that completion to an IO thread, so
     * the scan of every course and entity runs off the caller's thread.
     */
    public void resumeUnfinished() { // 修正各课程文件的下载状态
        disposables.add(Flowable.empty().observeOn(Schedulers.io())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        List<Course> courseList = courseDao.findAll();
                        if (courseList != null) {
                            for (Course course : courseList) {
                                if (course != null) {
                                    List<CourseEntity> list = course.getList();
                                    if (list != null) {
                                        for (CourseEntity courseEntity : list) {
                                            if (courseEntity != null) {
                                                resumeIfIncomplete(courseEntity);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).subscribe());
    }

    /**
     * Clears the shared instance, so the next getInstance builds a new bean and runs init again.
     */
    public void close() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        OutDatabaseHelper.getInstance(context).close();
        instance = null;
    }

    /**
     * Does nothing when no instance exists.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Reads the saved progress JSON and marks the entry DONE, committed to the database, in three
     * cases. Size 1000 and length 1000 with PAUSE becomes DONE; length 1200 over size 1000 becomes
     * DONE; length 400 with a 1000-byte file on disk becomes DONE. Anything else is left alone.
     */
    private void resumeIfIncomplete(CourseEntity entity) { // 如果未完成
        String extra = entity.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            HashMap<String, String> map = new Gson()
                .fromJson(extra, HashMap.class);
            long size = Long.parseLong(map.get("size")); // 文件大小
            long downLength = Long.parseLong(map.get("down_length")); // 已下载大小
            DownloadState state = DownloadState
                .getType(Integer.parseInt(map.get("state"))); // 任务状态
            // && binds tighter than ||, so the test is (equal lengths and not already DONE) or
            // (length past the total).
            if (size == downLength && state != DownloadState.DONE || // 长度一致，状态是未完成
                downLength > size) { // 下载长度已超过总长
                updateState(size, downLength, DownloadState.DONE, true, new CourseEvents.GroupEvent(entity));
            } else if (downLength < size) {
                File file = getFile(entity.getFileID());
                if (file != null && file.exists()) {
                    if (file.length() == size) {
                        updateState(size, downLength, DownloadState.DONE, true, new CourseEvents.GroupEvent(entity));
                    }
                }
            }
        }
    }

    /**
     * Inserts the course when its courseID is unknown and updates it otherwise, then writes each
     * child entity through a new foreign collection. Any exception is logged, and the rest of the
     * save stops there.
     */
    public void saveCourse(Course course) {
        if (course != null) {
            try {
                Course course1 = courseDao.findByCourseId(course.getCourseID());
                if (course1 == null) {
                    courseDao.saveCourse(course);
                } else {
                    courseDao.getDao().update(course);
                }
                // Adds through this collection insert rows into the entity table linked to this
                // course, and updates rewrite existing rows.
                ForeignCollection<CourseEntity> entities = courseDao.getDao().getEmptyForeignCollection("courseEntityInfos");
                course.setCourseEntityInfos(entities);
                List<CourseEntity> list = course.getList();
                for (CourseEntity entity : list) {
                    if (entity != null) {
                        // The back reference must be set before add or update so the row's foreign
                        // key points at this course.
                        entity.setCourseInfo(course);
                        if (isEntityStored(entity)) {
                            entities.update(entity);
                        } else {
                            entities.add(entity);
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }
        }
    }


    /**
     * Matches by fileID, not by the generated id, so a freshly built entity with an id already on
     * file counts as stored.
     */
    public boolean isEntityStored(CourseEntity entity) throws SQLException {
        return entity != null && entityDao.findByFileId(entity.getFileID()) != null;
    }


    /**
     * Writes one debug line per sqlite_master row (type, name, table, root page, SQL). Errors are
     * only logged, and the cursor is closed in every case.
     */
    public void logDatabaseTables() {
        Cursor cursor = null;
        try {
            cursor = OutDatabaseHelper.getInstance(context).getWritableDatabase().rawQuery("select * from sqlite_master", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String tbl_name = cursor.getString(cursor.getColumnIndex("tbl_name"));
                String rootpage = cursor.getString(cursor.getColumnIndex("rootpage"));
                String sql = cursor.getString(cursor.getColumnIndex("sql"));
                String str = type + " " + name + " " + tbl_name + " " + rootpage + " " + sql;
                MLog.d(str);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Also true while a PAUSE set by pauseDownload sits in the map before the task removes it.
     */
    public boolean isDownloading(String fileId) {
        return downloadStates.get(fileId) != null;
    }

    /**
     * putIfAbsent is atomic, so of two calls for the same file id only the first gets true. The
     * second returns false until the first task removes its entry.
     */
    private boolean canDownload(CourseEntity entity) {
        boolean ret = false;
        if (entity != null && !TextUtils.isEmpty(entity.getZipurl())) {
            if (downloadStates.putIfAbsent(entity.getFileID(), DownloadState.DOWNLOADING) == null) {
                ret = true;
            }
        } else {
            Toast.makeText(context, R.string.out_file_error, Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    /**
     * Reloads the stored row by fileID, and restart=true ignores saved progress and starts from
     * byte 0. On a database error the reservation is dropped so a later call can try again.
     */
    public void restartDownload(CourseEntity entity) { // 重新下载
        if (canDownload(entity)) {
            try {
                doDownload(entityDao.findByFileId(entity.getFileID()), true);
            } catch (SQLException e) {
                downloadStates.remove(entity.getFileID());
                e.printStackTrace();
            }
        }
    }

    /**
     * restart=false continues from the saved length, corrected to the real file size.
     */
    public void resumeDownload(CourseEntity entity) {// 恢复下载任务
        if (canDownload(entity)) {
            try {
                doDownload(entityDao.findByFileId(entity.getFileID()), false);
            } catch (SQLException e) {
                downloadStates.remove(entity.getFileID());
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole transfer runs synchronously inside accept on a new thread. fileId is kept in a
     * field so the catch block can drop the map entry.
     */
    void doDownload(final CourseEntity entity, final boolean restart) { // 开始下载任务
        disposables.add(Flowable.just(1)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer() {
                    String fileId = null;

                    @Override
                    public void accept(Object o) throws Exception {
                        download((Integer) o);
                    }

                    public void download(Integer i) throws Exception {
                        long size = 0;
                        long downLength = 0;
                        HttpURLConnection connection = null;
                        InputStream is = null;
                        RandomAccessFile f = null;
                        try {
                            fileId = entity.getFileID();
                            DownloadState state;
                            // A fresh start asks the server for the length first. That costs one
                            // extra request, and the length is 0 when the server gives none.
                            if (restart || TextUtils.isEmpty(entity.getExtra())) {
                                size = getContentLength(entity.getZipurl());
                                downLength = 0;
                                state = DownloadState.DOWNLOADING;
                            } else {
                                HashMap<String, String> map = new Gson()
                                        .fromJson(entity.getExtra(), HashMap.class);
                                size = Long.parseLong(map.get("size"));
                                downLength = Long.parseLong(map.get("down_length"));
                                File file = getFile(fileId);
                                if (file != null && file.exists()) {
                                    // The file on disk wins over the stored count: stored 5000
                                    // with a 4096-byte file resumes at 4096.
                                    if (downLength != file.length()) { // 以实际文件大小为准
                                        downLength = file.length();
                                    }
                                }
                                state = DownloadState.DOWNLOADING;
                            }

                            connection = openConnection(entity.getZipurl());
                            connection.setRequestProperty("Range", "bytes=" + downLength + "-" + (size));
                            connection.connect();
                            is = connection.getInputStream();
                            // "rwd" opens without truncating and creates the file if it is absent,
                            // and each write reaches storage before it returns.
                            f = new RandomAccessFile(getFilePath(fileId), "rwd");

                            // acceptRanges is true only when the server answers with partial
                            // content. In every other case downLength bytes are read and
                            // discarded from the stream.
                            boolean acceptRanges = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                            if (!acceptRanges) {
                                long skipSize = downLength;
                                // skip may return 0 before the end, so one byte is read instead. A
                                // -1 from that read means the stream is exhausted and skipping
                                // stops.
                                while (skipSize > 0) {
                                    long skiped = is.skip(skipSize);
                                    if (skiped > 0) {
                                        skipSize -= skiped;
                                    } else if (is.read() != -1) {
                                        skipSize--;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // Writes start at the resume offset, and bytes already on disk before
                            // it are kept.
                            f.seek(downLength);

                            // canDownload set the entry already; a pause made meanwhile is kept.
                            downloadStates.putIfAbsent(fileId, state); // 记录任务状态
                            // Not committed: progress lives only in the entity in memory and in
                            // the posted event until a pause, error or finish commits it.
                            updateState(size, downLength, DownloadState.DOWNLOADING, false, new CourseEvents.ItemEvent(entity)); // 更新任务状态
                            byte[] buffer = new byte[100 * 1024];
                            int length = buffer.length;
                            int len;
                            while ((len = is.read(buffer, 0, length)) != -1) { //循环读取数据
                                // Checked once per chunk, so a pause takes effect after at most
                                // one 100 KB read. The PAUSE update commits the bytes written so
                                // far.
                                DownloadState stat = downloadStates.get(fileId);
                                if (stat == null || stat != DownloadState.DOWNLOADING) { // 如果任务状态缺失或者不是正在下载任务，中断下载
                                    updateState(size, downLength, DownloadState.PAUSE, true, new CourseEvents.FileEvent2(entity));
                                    break;
                                } else {
                                    f.write(buffer, 0, len); // 写入数据到本地
                                    downLength += len;
                                    updateState(size, downLength, DownloadState.DOWNLOADING, false, new CourseEvents.ItemEvent(entity));
                                }
                            }
                            // Size 0 with 5000 bytes read to the end becomes size 5000 and
                            // finishes as DONE. A loop broken by a pause leaves len not -1, so
                            // size stays 0 and it ends as PAUSE.
                            if (size <= 0 && len == -1) { // Unknown length: the end of the stream completes the file.
                                size = downLength;
                            }
                            // Extra bytes past the known size are not counted: 1001 read against
                            // 1000 is recorded as 1000.
                            if (size > 0 && downLength > size) {
                                downLength = size;
                            }
                            if (size <= 0 || downLength != size) { // 下载数据不足，暂停
                                updateState(size, downLength, DownloadState.PAUSE, true, new CourseEvents.FileEvent2(entity));
                            } else {// 下载完成
                                // Only a ZIP result starts extraction; other types finish as plain
                                // downloaded files.
                                FileType fileType = FileTypeDetector.detectFileType(getFilePath(fileId));
                                if(fileType != null){
                                    switch (fileType){
                                        case ZIP:
                                            unzipCourse(entity);
                                            break;
                                    }
                                }
                                updateState(size, downLength, DownloadState.DONE, true, new CourseEvents.GroupEvent(entity));  // 下载完成，更新数据库状态
                            }
                            // Freeing the id lets a later canDownload reserve the same file again.
                            downloadStates.remove(fileId); // 移除任务
                            f.close();
                            is.close();
                        } catch (Exception e) {
                            // Any failure (network, JSON, I/O) commits PAUSE with the bytes
                            // counted so far, so a later resume continues from there.
                            updateState(size, downLength, DownloadState.PAUSE, true, new CourseEvents.FileEvent2(entity));
                            downloadStates.remove(fileId); // 移除任务
                            e.printStackTrace();
                        } finally {
                            // These closes also cover early exits; closeQuietly ignores errors
                            // from streams already closed above.
                            closeQuietly(f);
                            closeQuietly(is);
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }, new Consumer() {
                    // Only prints, since download catches its own exceptions and records them as
                    // PAUSE.
                    @Override
                    public void accept(Object throwable) throws Exception {
                        onError((Throwable) throwable);
                    }

                    public void onError(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * Overwrites DOWNLOADING in the map, which the running loop sees at its next chunk.
     */
    public void pauseDownload(CourseEntity entity) { // 暂停下载任务
        if (entity != null) {
            downloadStates.put(entity.getFileID(), DownloadState.PAUSE);
        }
    }


    void unzipCourse(final CourseEntity entity) {
        new UnzipTask(context, entity) {

            @Override
            protected void onPostExecute(Object o) {
                finishExtract((Boolean) o);
            }

            @Override
            protected void finishExtract(Boolean b) {
                super.finishExtract(b);
            }
        }.execute();
    }


    /**
     * Rebuilds the extra JSON with string values and the state as its ordinal, which
     * DownloadState.getType turns back into the state. For size 1000, length 400 and DOWNLOADING
     * it holds size "1000", down_length "400" and state "1". The event is posted in finally, so
     * listeners hear of it even when the database update fails.
     */
    public void updateState(long size, long downLength, DownloadState downloadState, boolean commit, CourseEvents.BeanEvent bean) { // 更新任务状态并发送事件
        CourseEntity entity = bean.getBean();
        Map<String, String> stateMap = new HashMap<>(); // 更新任务状态
        stateMap.put("size", String.valueOf(size));
        stateMap.put("down_length", String.valueOf(downLength));
        stateMap.put("state", String.valueOf(downloadState.ordinal()));
        stateMap.put("date", TimeUtil2.formatDate(new Date().getTime()));
        entity.setExtra(new Gson().toJson(stateMap));
        try {
            if (commit) {
                entityDao.getDao().update(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            EventBus.getDefault().post(bean);
        }
    }


    /**
     * Makes a separate GET and reads the length only on status 200, falling back to the raw
     * content-length header when getContentLength gives 0. Any other status or any exception
     * returns 0.
     */
    public long getContentLength(String downuUrl) {
        long contentLength = 0;
        HttpURLConnection connection = null;
        try {
            connection = openConnection(downuUrl);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                contentLength = connection.getContentLength();// 根据响应获取文件大小
                MLog.d("csf", "len=" + contentLength);
                if (contentLength == 0) {
                    String length = connection.getHeaderField("content-length");
                    MLog.d("csf", "length=" + length);
                    contentLength = length == null ? 0 : Long.parseLong(length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentLength = 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return contentLength;
    }

    /**
     * Configures but does not connect, so callers can add headers such as Range before calling
     * connect.
     */
    private HttpURLConnection openConnection(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setConnectTimeout(15000);
        conn.setUseCaches(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept",
            "image/gif,image/jpeg,image/pjpeg,application/x-shockwave-flash,application/xaml+xml,application/vnd.ms-xpsdocument,application/x-ms-xbap,application/x-ms-application,application/vnd.ms-excel,application/vnd.ms-powerpoint,application/msword,*/*");
        conn.setRequestProperty("Accept-Language", "zh-CN");
        conn.setRequestProperty("Referer", path);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("User-Agent",
            "Mozilla/4.0(compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        conn.setRequestProperty("Connetion", "Keep-Alive");
        return conn;
    }

    /** 获取html课程地址 */
    public String getScormPath(String fileId) {
        FileInputStream is = null;
        try {
            // 读取scorm.xml 内容
            String xmlPath = getDirPath(fileId) + File.separator + "scorm.xml";
            is = new FileInputStream(new File(xmlPath));
            String htmlPath = PullUtil.readHtml(is);
            is.close();
            return "file://" + getDirPath(fileId) + File.separator + htmlPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return null;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The extraction directory sits in the same Courses directory, named by the MD5 of the file id
     * plus "_Dir".
     */
    public String getDirPath(String fileId) {
        return getFilePath(fileId+"_Dir");
    }

    /**
     * Only builds the path object; the file may not exist yet.
     */
    public File getFile(String fileId) {
        return new File(getFilePath(fileId));
    }

    public boolean fileExists(String fileId) {
        File file = new File(getFilePath(fileId));
        return file != null && file.exists();
    }

    /**
     * Creates the Courses directory under the cache path on first use.
     */
    public String getCoursesDir() {
        File file = new File(com.branoro.common.sdk.util.URL.CACHE_PATH + File.separator + "Courses");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * The same file id always maps to the same hashed name, which is how a resumed task finds its
     * partial file.
     */
    public String getFilePath(String fileId) {
        return getCoursesDir() + File.separator + MD5Util.getMd5(fileId);
    }

}

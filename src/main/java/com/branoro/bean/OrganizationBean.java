/*
 * Keeps a local copy of an organization directory (departments and users) in ORMLite tables,
 * answers tree queries over it and re-syncs it from the server. syncOrganization drives the sync:
 * it loads the access rules from orgContext, and if the rules changed or a reinstall is requested
 * it downloads the department package and then the user package. importPackages then unzips both
 * and loads their length-delimited protobuf records in one transaction, and applyAccessRules
 * finally deletes, resets and hides rows and stores the applied rules in SharedPreferences.
 * Progress goes out as EventBus events. The syncing flag, the static cachePath and the lazily
 * built rule caches are shared across calls, and reset() clears the flag and the caches.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.IOrgContext;
import com.branoro.R;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.filedownloader.DownloadListenerBase;
import com.branoro.filedownloader.DownloadManager2;
import com.branoro.fragment.OrgProgressFragment;
import com.branoro.model.ContactAccess;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;
import com.branoro.model.pb.PbOrganizationUser;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class OrganizationBean {

    /**
     * Rule codes compared with ContactAccess.getCode() to sort the access list into department and
     * user include and exclude sets.
     */
    private static final String contactDepartIncludeKey = "CONTACT_DEPART_INCLUDE";
    private static final String contactDepartExcludeKey = "CONTACT_DEPART_EXCLUDE";
    private static final String contactUserIncludeKey = "CONTACT_USER_INCLUDE";
    private static final String contactUserExcludeKey = "CONTACT_USER_EXCLUDE";

    /**
     * Rule codes for departments and users that stay stored but are marked invisible by
     * hideByCodes.
     */
    private static final String contactDepartHideKey = "CONTACT_DEPART_HIDE";
    private static final String contactUserHideKey = "CONTACT_USER_HIDE";

    private static final String orgPrefName = "org_pref";
    /**
     * The last update time is copied from the pre-download time after a successful import, so it
     * records when the download began.
     */
    private static final String lastUpdateTimeKey = "sys_last_org_update_time";
    private static final String lastPreDownloadTimeKey = "sys_last_org_pre_download_time";
    private static final String contactAccessKey = "contact_access";

    /**
     * Holds a yyyyMMdd day string, written only after a downloaded package is imported and read by
     * orgHasNew.
     */
    private static final String orgSyncDayKey = "org_sync_day";

    /**
     * Response header whose value verifyPackageMd5 compares with the MD5 of the local package
     * file.
     */
    private static final String contentMd5Header = "Content-MD5";

    /**
     * These keys hold the serialized forms of the last applied rules, which syncOrganization
     * compares with the current rules to decide whether to download again.
     */
    private static final String departIncludeStrKey = "depart_include_str";
    private static final String userIncludeStrKey = "user_include_str";
    private static final String departExcludeStrKey = "depart_exclude_str";
    private static final String userExcludeStrKey = "user_exclude_str";

    /**
     * Holds the application context obtained in getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile OrganizationBean instance;
    /**
     * Static, so the directory resolved by getStorageDir is computed once per process and reset()
     * leaves it as it is.
     */
    private static String cachePath = null;
    private Context context;
    private IOrgContext orgContext;
    private String serverUrl;
    private String orgsUrl;
    private String empsUrl;
    private OrganizationDepartDao departDao;
    /**
     * Set when a sync starts and checked to refuse a second start. Only reset() clears it.
     */
    private AtomicBoolean syncing;

    /*
     * =================================缓存==========================================
     */
    private List<ContactAccess> contactAccessList;
    /**
     * Kept in the form ";uid1;uid2;" so that a contains(";uid;") test matches whole ids only.
     */
    private String userIncludeStr;
    private String userExcludeStr;
    //需要同步组织架构
    private List<String> departIncludeCodes;
    //不需要同步组织架构
    private List<String> departExcludeCodes;
    private List<String> hiddenDepartCodes;
    private List<String> hiddenUserValues;

    /*
     * =================================缓存==========================================
     */

    public void reset() {
        syncing.set(false);
        contactAccessList = null;
        userIncludeStr = null;
        userExcludeStr = null;
        departIncludeCodes = null;
        departExcludeCodes = null;
        hiddenDepartCodes = null;
        hiddenUserValues = null;
    }

    /**
     * The cast cannot fail here because getInstance checks the IOrgContext type first. Both
     * package URLs are derived once from the server URL.
     */
    private OrganizationBean(Context context) {
        this.context = context;
        this.orgContext = (IOrgContext) context;
        this.serverUrl = orgContext.getOrgServerUrl();
        this.orgsUrl = serverUrl + "/organization/orgs";
        this.empsUrl = serverUrl + "/organization/emps";
        this.departDao = OrganizationDepartDao.getInstance();
        syncing = new AtomicBoolean(false);
    }

    /**
     * Double-checked locking on a volatile field. Throws IllegalArgumentException when the
     * application context does not implement IOrgContext.
     */
    public static OrganizationBean getInstance() {
        if (instance == null) {
            synchronized (OrganizationBean.class) {
                if (instance == null) {
                    Context context = CommonApplication.getAppContext();
                    if (!(context instanceof IOrgContext)) {
                        throw new IllegalArgumentException("AppContext must implements IOrgContext");
                    }
                    instance = new OrganizationBean(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a synthetic root with no id and the R.string.group name. getChildren and
     * getChildrenDepart recognise it by exactly that pair.
     */
    public OrganizationNode getRoot() {
        OrganizationDepart org = new OrganizationDepart();
        org.setDepartmentName(context.getString(R.string.group));
        org.setDisplayName(context.getString(R.string.group));
        return org;
    }

    private List<OrganizationNode> queryRootNodes(OrganizationNode parent) throws SQLException {
        return departDao.getRoot(parent);
    }

    /**
     * A parent with a null id and the group name gets the top-level departments. Any other parent
     * is passed to queryChildrenForId.
     */
    public List<OrganizationNode> getChildren(OrganizationNode parent) throws SQLException {
        if (parent.getId() == null && TextUtils.equals(context.getString(R.string.group), parent.getName())) {
            //根节点请求，单独处理
            return queryRootNodes(parent);
        } else {
            return departDao.queryChildrenForId(parent);
        }
    }

    /**
     * Same root test as getChildren, but non-root parents go to queryChildrenDepart.
     */
    public List<OrganizationNode> getChildrenDepart(OrganizationNode parent) throws SQLException {
        if (parent.getId() == null && TextUtils.equals(context.getString(R.string.group), parent.getName())) {
            //根节点请求，单独处理
            return queryRootNodes(parent);
        } else {
            return departDao.queryChildrenDepart(parent);
        }
    }

    /**
     * Collects the distinct parentId values with a raw GROUP BY query. Any exception is printed
     * and swallowed, so the caller gets whatever was read before it, possibly an empty set.
     */
    public Set<String> getParentIds() {
        Set<String> set = new HashSet<String>();
        Cursor cursor = null;
        try {
            OrgDatabaseHelper helper = OrgDatabaseHelper.getHelper(context);
            cursor = helper.getReadableDatabase().rawQuery("SELECT parentId FROM OrganizationDepartTable GROUP BY parentId", null);
            if (cursor != null && cursor.moveToFirst()) {
                int cols = cursor.getColumnIndex("parentId");
                do {
                    set.add(cursor.getString(cols));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }

    /**
     * Walks upward from the user's department, inserting each visible department at index 0 so the
     * list runs from the top down. Example: a user in D3 whose parent is D2, whose parent D1 has
     * isRoot "1", gives [D1, D2, D3]. The walk stops at a missing or invisible department or at a
     * root. If no user matches, the resulting exception is caught and an empty list returns.
     */
    public List<OrganizationNode> getCurUserDeptList(String uid, String appkey) {
        List<OrganizationNode> list = new ArrayList<>();
        try {
            QueryBuilder<OrganizationUser, String> queryBuilder = OrganizationUserDao.getInstance().getDao().queryBuilder();
            OrganizationUser user = queryBuilder.where().eq("uid", uid).and().eq("appkey", appkey).queryForFirst();
            String departmentnumber = user.getDepartmentnumber();
            while (true) {
                OrganizationDepart depart = departDao.getDao().queryBuilder().where().eq("departmentNumber", departmentnumber)
                        .and().eq("visible", true).queryForFirst();
                if (depart == null) {
                    break;
                }
                list.add(0, depart);
                departmentnumber = depart.getParentId();
                if ("1".equals(depart.getIsRoot())) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<OrganizationUser> getUsersByIds(String... uids) {
        List<OrganizationUser> users = null;
        try {
            QueryBuilder<OrganizationUser, String> builder = OrganizationUserDao.getInstance().getDao().queryBuilder();
            // groupBy on uid keeps one row per uid, and only uid, cn, positionname and py are
            // filled on the returned objects. Returns null when the query throws SQLException.
            users = builder.groupBy("uid").selectColumns("uid", "cn", "positionname", "py").where().in("uid", (Object[]) uids).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }


    /**
     * Shows the progress dialog as not cancelable.
     */
    public void showProgressDialog(FragmentActivity activity) {
        showProgressDialog(activity, false);
    }

    public void showProgressDialog(FragmentActivity activity, boolean isCancelable) {
        OrgProgressFragment dialogFragment = OrgProgressFragment.newInstance();
        dialogFragment.setCancelable(isCancelable);
        dialogFragment.showDialog(activity.getSupportFragmentManager());
    }

    public boolean checkUpdate() {
        return false;
    }

    /**
     * Adds the appKey parameter to the URL and drops a stale local copy through verifyPackageMd5.
     * It then records the pre-download time and starts the download with the access token header.
     * Any exception reaches the listener's error callback with a null task.
     */
    @WorkerThread
    private void downloadPackage(String packageUrl, String installPath, DownloadListenerBase listener) {
        try {
            URLParser parser = new URLParser(packageUrl);
            parser.updateParams("appKey", orgContext.getBaseAppKey());
            String url = parser.toStringWithOutEncode();
            //判断一下是否已下载
            verifyPackageMd5(url, installPath);

            // Written before the download starts, and importPackages copies this value into the
            // last update time.
            config().edit().putLong(lastPreDownloadTimeKey, System.currentTimeMillis()).apply();
            Log.i("organization", "downloadPack url:" + url);
            DownloadManager2.getInstance().createTask(url, installPath, listener).addHeader("accessToken", orgContext.getAccessToken()).setSyncCallback(true).setCallbackProgressIgnored().start();
        } catch (Exception e) {
            listener.error(null, e);
        }
    }

    /**
     * Runs only when a file already exists at installPath. It fetches the URL with the token
     * interceptor and deletes the file when its MD5 differs from Content-MD5, ignoring case. A
     * missing header also leads to deletion, while a failed response keeps the file.
     */
    private void verifyPackageMd5(String url, String installPath) throws IOException {
        File file = new File(installPath);
        if (file.exists()) {
            OkHttpClient.Builder builder = DownloadManager2.createClientBuilder();
            builder.addInterceptor(new MapRestInterceptor());
            OkHttpClient client = builder.build();
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                String md5 = response.headers().get(contentMd5Header);//特定请求头
                if (!AlgorithmUtil.MD5.getMd5(file).equalsIgnoreCase(md5)) {
                    //本地文件的md5与server端的Content-MD5不匹配时，需要删除文件
                    file.delete();
                }
            }
            // Closes the response on both success and failure so the connection is released.
            response.close();
        }
    }

    /**
     * Departments, users, the update time and the rules are written in one ORMLite transaction, so
     * an exception inside it rolls all of them back. On failure both zip files are deleted so the
     * next sync fetches fresh ones. The success toast depends on applyAccessRules, which returns
     * true whenever it finishes.
     */
    private void importPackages() {
        try {
            boolean imported = TransactionManager.callInTransaction(departDao.getDao().getConnectionSource(),
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            EventBus.getDefault().post(new SyncOrganizationEvent(75, context.getString(R.string.mc_org_unzip_dept)));
                            // The department zip is extracted into a folder under the storage
                            // directory, and the files it contains are handed to importDepts.
                            String deptPath = getStorageDir() + File.separator + "MideaDept";
                            ZipUtils.unZipFile(getOrgsIncrPath(), deptPath);
                            File[] deptFiles = new File(deptPath).listFiles();
                            importDepts(deptFiles);

                            EventBus.getDefault().post(new SyncOrganizationEvent(99, context.getString(R.string.mc_org_unzip_user)));
                            String userPath = getStorageDir() + File.separator + "MideaUser";
                            ZipUtils.unZipFile(getEmpsIncrPath(), userPath);
                            File[] userFiles = new File(userPath).listFiles();
                            importUsers(userFiles);

                            // Long.MIN_VALUE is stored if no pre-download time was ever recorded.
                            config().edit().putLong(lastUpdateTimeKey,
                                    config().getLong(lastPreDownloadTimeKey, Long.MIN_VALUE)).apply();

                            return applyAccessRules(true);
                        }
                    }).booleanValue();
            EventBus.getDefault().post(new HideSyncLoadingEvent());
            if (imported) {
                showToast(R.string.mc_org_sync_success);
            } else {
                showToast(R.string.mc_org_sync_fail);
            }
        } catch (Exception e) {
            showToast(R.string.mc_org_sync_fail);
            new File(getOrgsIncrPath()).delete();
            new File(getEmpsIncrPath()).delete();
            EventBus.getDefault().post(new HideSyncLoadingEvent());
            if (orgContext != null) {
                orgContext.reportException(e);
            }
        }
    }

    /**
     * When exactly one file was extracted the user table is emptied first. With several files the
     * existing rows stay. Files whose name contains "invalid" list users to delete. Records are
     * read until parseDelimitedFrom returns null, and the batches of 5000 only mark where a log
     * line is written.
     */
    private void importUsers(@NonNull File[] files) throws Exception {
        FileInputStream inputStream = null;
        try {
            final String curUid = orgContext.getUid();
            if (files.length == 1) {
                OrganizationUserDao.getInstance().deleteAll();
            }
            String userInclude = getUserIncludeStr();
            String userExclude = getUserExcludeStr();
            List<String> departIncludes = getDepartIncludeCodes();

            PbOrganizationUser.User user = null;
            for (File file : files) {
                inputStream = new FileInputStream(file);
                // 每次读取5000条，直到文件读完
                while (true) {
                    int i = 0;
                    for (; i < 5000; i++) {
                        user = PbOrganizationUser.User.parseDelimitedFrom(inputStream);
                        if (user == null) {
                            break;
                        }
                        // Records with an empty uid are skipped before any insert or delete.
                        if (TextUtils.isEmpty(user.getUid())) {
                            continue;
                        }
                        long ok = Long.MIN_VALUE;
                        if (file.getName().toLowerCase().contains("invalid")) {
                            OrganizationUserDao.getInstance().deleteUser(user.getUid(), user.getEmployeenumber());
                            continue;
                        }
                        // Users named in the include string are always inserted with true, before
                        // any department check.
                        if (userInclude.contains(TextUtils.concat(";", user.getUid(), ";"))) {
                            //需要同步
                            OrganizationUserDao.getInstance().insertUser(user, true);
                        } else if (user.getUid().equalsIgnoreCase(curUid)) {
                            //当前用户需要导入
                            if (!departIncludes.isEmpty()) {
                                for (int j = 0; j < departIncludes.size(); j++) {
                                    if (user.getCodeDept().startsWith(departIncludes.get(j))) {
                                        ok = OrganizationUserDao.getInstance().insertUser(user, false);
                                        break;
                                    }
                                }
                            } else {
                                ok = OrganizationUserDao.getInstance().insertUser(user, false);
                            }
                            if (ok == Long.MIN_VALUE) {
                                OrganizationUserDao.getInstance().insertUser(user, true);
                            }
                        } else if (TextUtils.isEmpty(userExclude) || !userExclude.contains(";" + user.getUid() + ";")) {
                            if (departIncludes.isEmpty()) {
                                OrganizationUserDao.getInstance().insertUser(user, false);
                            } else if (!TextUtils.isEmpty(user.getCodeDept())) {
                                for (int j = 0; j < departIncludes.size(); j++) {
                                    if (user.getCodeDept().startsWith(departIncludes.get(j))) {
                                        OrganizationUserDao.getInstance().insertUser(user, false);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Logs how many records this batch read before the stream ended or the batch
                    // filled up.
                    MLog.i("orgInstall#on " + Thread.currentThread().getName() + ",file:" + file.getName() + ",size=" + i);
                    // A null record means the stream is exhausted, so the stream is closed and the
                    // loop moves to the next file.
                    if (user == null) {
                        inputStream.close();
                        break;
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Follows the same single-file wipe, "invalid" file and batch rules as importUsers. With no
     * include map every department is inserted with a null flag. Otherwise a department is
     * inserted when its code starts with a map key, and the first key found in the map's iteration
     * order decides.
     */
    private void importDepts(@NonNull File[] files) throws Exception {
        FileInputStream inputStream = null;
        try {
            if (files.length == 1) {
                OrganizationDepartDao.getInstance().deleteAll();
            }
            ArrayMap<String, Boolean> deptInclude = buildIncludeMap();

            PbOrganizationDept.Dept dept = null;
            for (File file : files) {
                inputStream = new FileInputStream(file);
                // 每次读取5000条，直到文件读完
                while (true) {
                    int i = 0;
                    for (; i < 5000; i++) {
                        dept = PbOrganizationDept.Dept.parseDelimitedFrom(inputStream);
                        if (dept == null) {
                            break;
                        }
                        if (file.getName().toLowerCase().contains("invalid")) {
                            OrganizationDepartDao.getInstance().deleteDepartment(dept.getDepartmentNumber());
                            continue;
                        }
                        if (deptInclude == null || deptInclude.isEmpty()) {
                            OrganizationDepartDao.getInstance().insertDepartment(dept, null);
                        } else if (!TextUtils.isEmpty(dept.getCode())) {
                            for (Map.Entry<String, Boolean> entry : deptInclude.entrySet()) {
                                if (dept.getCode().startsWith(entry.getKey())) {
                                    // The flag is true only when the code equals the key exactly
                                    // and the map marks that key true. Example: with key "01"
                                    // mapped to true, department "01" gets true and "0105" gets
                                    // false.
                                    OrganizationDepartDao.getInstance().insertDepartment(dept,
                                            (dept.getCode().length() == entry.getKey().length())
                                                    && entry.getValue());
                                    break;
                                }
                            }
                        }
                    }
                    MLog.i("orgInstall#on " + Thread.currentThread().getName() + ",file:" + file.getName() + ",size=" + i);
                    if (dept == null) {
                        inputStream.close();
                        break;
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Removes both extraction folders and both zip targets. syncOrganization calls this before
     * each sync it starts.
     */
    private void deleteDownloadedFiles() {
        String root = getStorageDir();
        final String[] paths = new String[]{
                root + "/MideaUser",
                root + "/empsIncr",
                root + "/MideaDept",
                root + "/orgsIncr"
        };
        for (String path : paths) {
            FileUtil.deleteFile(path);
        }
    }

    /**
     * Uses the external files directory when media is mounted and that directory is available,
     * otherwise the internal files directory. The finally block fills cachePath even if the lookup
     * threw.
     */
    private String getStorageDir() {
        if (!TextUtils.isEmpty(cachePath)) {
            return cachePath;
        }
        boolean storageExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File f = null;
        try {
            if (storageExist) {
                f = context.getExternalFilesDir(null);
                if (f == null) {
                    f = context.getFilesDir();
                }
            } else {
                f = context.getFilesDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                cachePath = f.getPath();
            } else {
                cachePath = context.getFilesDir().getPath();
            }
        }
        return cachePath;
    }

    private String getOrgsIncrPath() {
        return getStorageDir() + "/orgsIncr";
    }

    private String getEmpsIncrPath() {
        return getStorageDir() + "/empsIncr";
    }

    /**
     * A second call while syncing only shows a toast. When isReinstall is false the rule caches
     * are loaded on an io thread first. The subscriber then either chains the department download,
     * the user download and importPackages, or just reapplies the rules in a transaction when
     * nothing changed. Errors in the chain post HideSyncLoadingEvent.
     */
    public void syncOrganization(final boolean isReinstall) {
        if (syncing.get()) {
            showToast(R.string.syncing);
        } else {
            getInstance().deleteDownloadedFiles();
            syncing.set(true);
            Observable.just(isReinstall).subscribeOn(Schedulers.io()).doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ins) throws Exception {
                    if (!ins) {
                        getDepartIncludeCodes();
                        getUserIncludeStr();
                        getDepartExcludeCodes();
                        getUserExcludeStr();
                    }
                }
            }).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isReinstall) throws Exception {
                    String departIncludeString = config().getString(departIncludeStrKey, null);
                    String userIncludeString = config().getString(userIncludeStrKey, null);
                    String departExcludeString = config().getString(departExcludeStrKey, null);
                    String userExcludeString = config().getString(userExcludeStrKey, null);

                    // The || short-circuits on a reinstall, which skips the caches the doOnNext
                    // step left unloaded. On a first sync the stored strings are null, so any
                    // comparison fails and a download follows. Example: stored ";u1;" against
                    // current ";u1;u2;" also triggers one.
                    boolean include = isReinstall
                            || !TextUtils.equals(departIncludeString, departIncludeCodes.toString())
                            || !TextUtils.equals(userIncludeString, userIncludeStr)
                            || !TextUtils.equals(departExcludeString, departExcludeCodes.toString())
                            || !TextUtils.equals(userExcludeString, userExcludeStr);

                    // While checkOrgInclude returns true this branch changes nothing. If it
                    // returned false, only a reinstall would lead to a download.
                    if (!checkOrgInclude()) {
                        include = isReinstall;
                    }
                    if (include) {
                        // 下载Dept
                        EventBus.getDefault().post(new SyncOrganizationEvent(0, context.getString(R.string.mc_org_download_dept)));
                        // The user download starts only from the department download's completed
                        // callback, and the import only from the user download's, so both packages
                        // exist before importPackages runs.
                        getInstance().downloadDepts(new DownloadListenerBase() {
                            @Override
                            protected void started(BaseDownloadTask task) {
                                EventBus.getDefault().post(new SyncOrganizationEvent(25, context.getString(R.string.mc_org_download_dept)));
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                showToast(R.string.mc_org_download_dept_fail);
                                // A failed department download deletes its partial file, while a
                                // failed user download does not.
                                if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                    new File(task.getTargetFilePath()).delete();
                                }
                                EventBus.getDefault().post(new HideSyncLoadingEvent());
                                MLog.e(e);
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                // 下载Emp
                                getInstance().downloadEmps(new DownloadListenerBase() {
                                    @Override
                                    protected void started(BaseDownloadTask task) {
                                        EventBus.getDefault().post(new SyncOrganizationEvent(50, context.getString(R.string.mc_org_download_user)));
                                    }

                                    @Override
                                    public void error(BaseDownloadTask task, Throwable e) {
                                        showToast(R.string.mc_org_download_user_fail);
                                        EventBus.getDefault().post(new HideSyncLoadingEvent());
                                        MLog.e(e);
                                    }

                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        super.completed(task);
                                        importPackages();
                                    }
                                });
                            }
                        });
                    } else {
                        // With the rules unchanged, nothing is downloaded and the stored rows are
                        // filtered again, and the sync day is left unchanged.
                        EventBus.getDefault().post(new SyncOrganizationEvent(99, context.getString(R.string.mc_org_unzip_user)));
                        boolean success = TransactionManager.callInTransaction(departDao.getDao().getConnectionSource(),
                                new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        return applyAccessRules(false);
                                    }
                                }).booleanValue();
                        EventBus.getDefault().post(new HideSyncLoadingEvent());
                        if (success) {
                            showToast(R.string.mc_org_sync_success);
                        } else {
                            showToast(R.string.mc_org_sync_fail);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    EventBus.getDefault().post(new HideSyncLoadingEvent());
                    MLog.e(throwable);
                }
            });
        }
    }

    /**
     * Posts to the main thread, so the io and download threads can call this.
     */
    private void showToast(@StringRes final int $string) {
        Flowable.just($string).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                Toast.makeText(CommonApplication.getAppContext(), $string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public SharedPreferences config() {
        return context.getSharedPreferences(orgPrefName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the raw rule JSON saved by the last applyAccessRules, or null if none was saved.
     */
    public String getConfigContactAccess() {
        return config().getString(contactAccessKey, null);
    }

    private void downloadEmps(DownloadListenerBase listener) {
        downloadPackage(empsUrl, getEmpsIncrPath(), listener);
    }

    private void downloadDepts(DownloadListenerBase listener) {
        downloadPackage(orgsUrl, getOrgsIncrPath(), listener);
    }

    /**
     * Parses the JSON from orgContext with Gson and sorts it in ContactAccess's natural order. The
     * result stays cached until reset().
     */
    private List<ContactAccess> loadContactAccess() {
        if (contactAccessList == null) {
            Type type = new TypeToken<ArrayList<ContactAccess>>() {}.getType();
            contactAccessList = new Gson().fromJson(orgContext.getContactAccessList(), type);
            Collections.sort(contactAccessList);
        }
        return contactAccessList;
    }

    /**
     * Orders codes shorter first, breaking ties case-insensitively, so a code always precedes the
     * longer codes it is a prefix of. Example: ["0203", "ab1", "01"] becomes ["01", "ab1",
     * "0203"].
     */
    private void sortByLength(List<String> codes) {
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return (o1.length() == o2.length()) ? o1.compareToIgnoreCase(o2) : (o1.length() - o2.length());
            }
        });
    }

    /**
     * Maps each include code to true when no other include code is its prefix, and to false when
     * one is. Returns null when there are no include codes, and importDepts then inserts every
     * department. Example: ["01", "0102", "03"] gives 01:true, 0102:false, 03:true.
     */
    private ArrayMap<String, Boolean> buildIncludeMap() {
        ArrayMap<String, Boolean> deptMap = null;
        List<String> includeCodes = getDepartIncludeCodes();
        if (includeCodes != null && !includeCodes.isEmpty() && checkOrgInclude()) {
            deptMap = new ArrayMap<>(includeCodes.size());
            // 预处理
            int w = includeCodes.size();
            if (w == 1) {
                deptMap.put(includeCodes.get(0), true);
            } else {
                // 数量大于1
                int j;
                for (int i = 0; i < w; i++) {
                    boolean contains = false;
                    for (j = w - 1; j > i; j--) {
                        // 是否包含上级部门
                        String topLevel = includeCodes.get(i);
                        String lowerLevel = includeCodes.get(j);
                        if (lowerLevel.startsWith(topLevel) && !lowerLevel.equals(topLevel)) {
                            deptMap.put(topLevel, true);
                            deptMap.put(lowerLevel, false);
                            contains = true;
                        }
                    }
                    if (!contains) {
                        // A code containing no other code keeps a false value if an earlier pass
                        // already stored it as a lower level, and otherwise gets true.
                        deptMap.put(includeCodes.get(i), !deptMap.containsKey(includeCodes.get(i)));
                    }
                }
            }
        }
        return deptMap;
    }

    /**
     * Deduplicated and sorted by length, and buildIncludeMap relies on that order.
     */
    private List<String> getDepartIncludeCodes() {
        if (departIncludeCodes == null) {
            departIncludeCodes = new ArrayList<>();
            for (ContactAccess access : loadContactAccess()) {
                if (TextUtils.equals(contactDepartIncludeKey, access.getCode()) && !departIncludeCodes.contains(access.getDeptCode())) {
                    departIncludeCodes.add(access.getDeptCode());
                }
            }
            sortByLength(departIncludeCodes);
        }
        return departIncludeCodes;
    }

    /**
     * Not deduplicated. Sorting by length only affects the order in which deleteByCodes batches
     * the codes.
     */
    private List<String> getDepartExcludeCodes() {
        if (departExcludeCodes == null) {
            departExcludeCodes = new ArrayList<>();
            for (ContactAccess access : loadContactAccess()) {
                if (TextUtils.equals(contactDepartExcludeKey, access.getCode())) {
                    departExcludeCodes.add(access.getDeptCode());
                }
            }
            sortByLength(departExcludeCodes);
        }
        return departExcludeCodes;
    }

    private List<String> getHiddenDepartCodes() {
        if (hiddenDepartCodes == null) {
            hiddenDepartCodes = new ArrayList<>();
            for (ContactAccess access : loadContactAccess()) {
                if (TextUtils.equals(contactDepartHideKey, access.getCode())) {
                    hiddenDepartCodes.add(access.getDeptCode());
                }
            }
        }
        return hiddenDepartCodes;
    }

    private List<String> getHiddenUserValues() {
        if (hiddenUserValues == null) {
            hiddenUserValues = new ArrayList<>();
            for (ContactAccess access : loadContactAccess()) {
                if (TextUtils.equals(contactUserHideKey, access.getCode())) {
                    hiddenUserValues.add(access.getValue());
                }
            }
        }
        return hiddenUserValues;
    }

    /**
     * Always starts with ";", so with no include rules the result is ";" and no uid matches.
     */
    private String getUserIncludeStr() {
        if (userIncludeStr == null) {
            StringBuilder sb = new StringBuilder(";");
            for (ContactAccess access : loadContactAccess()) {
                if (TextUtils.equals(contactUserIncludeKey, access.getCode())) {
                    sb.append(access.getValue()).append(";");
                }
            }
            userIncludeStr = sb.toString();
        }
        return userIncludeStr;
    }

    /**
     * Gives "" when no rules exist at all. When rules exist it gives ";" plus each excluded uid
     * and ";". Example: rules without any user excludes give ";", which no ";uid;" test matches,
     * so importUsers lets every user through in both cases.
     */
    private String getUserExcludeStr() {
        if (userExcludeStr == null) {
            StringBuilder sb = new StringBuilder();
            List<ContactAccess> accessList = loadContactAccess();
            if (accessList.size() > 0) {
                sb.append(";");
            }
            for (ContactAccess access : accessList) {
                if (TextUtils.equals(contactUserExcludeKey, access.getCode())) {
                    sb.append(access.getValue()).append(";");
                }
            }
            userExcludeStr = sb.toString();
        }
        return userExcludeStr;
    }

    /**
     * Runs the three steps in order: delete excluded rows, mark every row visible, then hide.
     * Resetting after hiding would undo the hides. It reads the include and exclude fields
     * directly, so their getters must already have run, as importUsers or the sync pre-load does.
     */
    private boolean applyAccessRules(boolean updateOrgSyncDay) throws SQLException {
        // 删除需要排除的部门及人员数据
        deleteByCodes(getDepartExcludeCodes());
        // 更新全部数据为可见
        resetVisibility();
        // 根据客户端设置隐藏部门及人员数据
        hideByCodes(getHiddenDepartCodes(), getHiddenUserValues());

        // 配置更改
        String accessList = orgContext.getContactAccessList();
        SharedPreferences.Editor editor = config().edit();
        editor.putString(contactAccessKey, accessList)
                // 配置保存
                .putString(departIncludeStrKey, departIncludeCodes.toString())
                .putString(userIncludeStrKey, userIncludeStr)
                .putString(departExcludeStrKey, departExcludeCodes.toString())
                .putString(userExcludeStrKey, userExcludeStr);
        if (updateOrgSyncDay) {
            // The sync day is recorded only after a downloaded package is imported, and orgHasNew
            // compares it with today.
            editor.putString(orgSyncDayKey, TimeUtil.formatMessageTime(System.currentTimeMillis(), "yyyyMMdd"));
        }
        editor.apply();
        return true;
    }

    /**
     * 根据需要排除同步的部门信息删除部门及子部
     * 门的数据，以及部门下面的人员数据
     */
    private void deleteByCodes(List<String> excludeDepartCodes) throws SQLException {
        // Handles ten codes per statement. Each pass takes a fresh where clause, ORs a LIKE
        // 'code%' test per code and deletes matching departments and users. Example: 23 codes run
        // three passes of 10, 10 and 3.
        if (!excludeDepartCodes.isEmpty()) {
            DeleteBuilder<OrganizationDepart, String> deleteBuilder = departDao.getDao().deleteBuilder();
            DeleteBuilder<OrganizationUser, String> userBuilder = OrganizationUserDao.getInstance().getDao().deleteBuilder();

            int size = 10;
            int w = excludeDepartCodes.size();
            int i = 0;
            Where<OrganizationDepart, String> where;
            Where<OrganizationUser, String> where2;
            while (i < w) {
                where = deleteBuilder.where();
                where2 = userBuilder.where();
                int max = Math.min(w, i + size);
                for (int j = i; j < max; j++) {
                    where.like("code", excludeDepartCodes.get(j) + "%");
                    where2.like("codeDept", excludeDepartCodes.get(j) + "%");
                    if (j < max - 1) {
                        where.or();
                        where2.or();
                    }
                }
                deleteBuilder.delete();
                userBuilder.delete();
                i += size;
            }
        }
    }

    /**
     * 设置所有人员，部门数据为可见
     */
    private void resetVisibility() throws SQLException {
        // No where clause is set, so every department row and every user row becomes visible.
        UpdateBuilder<OrganizationDepart, String> builder = departDao.getDao().updateBuilder();
        builder.updateColumnValue("visible", true);
        builder.update();

        UpdateBuilder<OrganizationUser, String> userDao = OrganizationUserDao.getInstance().getDao().updateBuilder();
        userDao.updateColumnValue("visible", true);
        userDao.update();
    }

    /**
     * 根据部门Codes以及人员uid隐藏数据，即用来隐藏人员查看
     *
     * @param hiddenDepartCodes 需要隐藏的部门Codes
     * @param hiddenMemberIds   需要隐藏的人员uid集合
     */
    private void hideByCodes(List<String> hiddenDepartCodes, List<String> hiddenMemberIds) throws SQLException {
        // All hidden department prefixes go into a single OR clause, unlike the batched delete.
        // Users whose codeDept starts with a prefix are hidden along with the departments.
        final UpdateBuilder<OrganizationDepart, String> updateBuilder = departDao.getDao().updateBuilder();
        Where<OrganizationDepart, String> hideWhere = updateBuilder.where();
        final UpdateBuilder<OrganizationUser, String> userDao = OrganizationUserDao.getInstance().getDao().updateBuilder();
        Where<OrganizationUser, String> userWhere = userDao.where();

        if (!hiddenDepartCodes.isEmpty()) {
            for (int i = 0; i < hiddenDepartCodes.size(); i++) {
                hideWhere.like("code", hiddenDepartCodes.get(i) + "%");
                userWhere.like("codeDept", hiddenDepartCodes.get(i) + "%");
                if (i < hiddenDepartCodes.size() - 1) {
                    hideWhere.or();
                    userWhere.or();
                }
            }
            updateBuilder.updateColumnValue("visible", false);
            userDao.updateColumnValue("visible", false);
            updateBuilder.update();
            userDao.update();
        }

        if (!hiddenMemberIds.isEmpty()) {
            // A separate builder hides the listed uids, so those users are hidden whatever their
            // department.
            UpdateBuilder<OrganizationUser, String> builder = OrganizationUserDao.getInstance().getDao().updateBuilder();
            builder.where().in("uid", hiddenMemberIds.toArray(new Object[0]));
            builder.updateColumnValue("visible", false);
            builder.update();
        }
    }

    public boolean checkOrgInclude() {
        return true;
    }

    /**
     * Copies the bundled org.zip asset into the storage directory if it is absent and unzips it
     * there. A failed unzip shows a toast and is logged. The subscriber then starts a reinstall
     * sync even when the copy or the unzip failed.
     */
    public void unzipLocalOrgPackage() {
        Observable.just("org.zip").subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String fileName) throws Exception {
                        String outPath = getStorageDir() + File.separator + fileName;
                        File file = new File(outPath);
                        if (file.exists() || (!file.exists() && FileCopeTool.copyAssetsFile(context, fileName, outPath))) {
                            try {
                                ZipUtils.unZipFile(outPath, getStorageDir());
                            } catch (Exception e) {
                                showToast(R.string.tips_initialize_fail);
                                MLog.e(e);
                            }
                        }
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String fileName) throws Exception {
                syncOrganization(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * True when the stored sync day differs from today's yyyyMMdd string, including when none was
     * ever stored.
     */
    public boolean orgHasNew() {
        String day = config().getString(orgSyncDayKey, null);
        return !TextUtils.equals(day, TimeUtil.formatMessageTime(System.currentTimeMillis(), "yyyyMMdd"));
    }

    interface PackInstallListener {
        void onError(Throwable e);

        void onSuccess();

        void onFinish();
    }

    /**
     * Used only by the client in verifyPackageMd5. It adds the accessToken header when the token
     * is not empty, and otherwise sends the request unchanged.
     */
    private class MapRestInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!TextUtils.isEmpty(orgContext.getAccessToken())) {
                request = request.newBuilder().addHeader("accessToken", orgContext.getAccessToken()).build();
            }
            return chain.proceed(request);
        }
    }
}

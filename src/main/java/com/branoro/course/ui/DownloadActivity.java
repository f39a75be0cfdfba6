/*
 * Screen listing the signed-in user's downloaded courses as expandable groups whose children are
 * course entities. On start it may save a course passed in the intent, loads the user's courses on
 * an io thread, shows them and resumes missing downloads of the passed course. A menu item toggles
 * edit mode with checkboxes, select-all and delete; delete removes rows, files and download states
 * on an io thread, reloads and leaves edit mode. Tapping an entity opens a video player or a web
 * page. The adapter's checked-group set and isEditMode are the state these steps share.
 */
package com.branoro.course.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.course.R;
import com.branoro.course.adapter.ExpandableListAdapter;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.bean2.Course;
import com.branoro.course.bean2.CourseEntity;
import com.branoro.course.database.CourseDao;
import com.branoro.course.database.CourseEntityDao;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.reactivestreams.Subscription;

public class DownloadActivity extends BaseActivity {

    /**
     * Intent extra holding a serialized Course; when present, it is saved for the user and its
     * missing files are downloaded after the first load.
     */
    public static final String COURSE_INFO_EXTRA = "courseInfo";

    ExpandableListView listView;
    RelativeLayout emptyLayout;
    TextView emptyTv;

    LinearLayout editLayout;
    TextView checkTv, deleteTv;

    /**
     * Holds the course groups and the set of checked group positions that the edit-mode handlers
     * read and change.
     */
    private ExpandableListAdapter listAdapter;
    private CourseDao courseDao;
    private CourseEntityDao courseEntityDao;
    private DownloadBean downloadBean;

    /**
     * True while checkboxes and the edit bar are shown; pressEditBtn flips it, and delete forces
     * it true first so that its call always ends edit mode.
     */
    private boolean isEditMode = false;
    private UserInfo userInfo;

    /**
     * Course from the intent, or null when the screen was opened without one.
     */
    private Course courseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_download);
        // Views must be bound before init, which attaches the adapter and listeners to them.
        bindView();
        init();
        getCustomActionBar().setTitle(getString(R.string.out_download));
        getCustomActionBar().getTitleView().setTextSize(20);
    }

    @Override
    protected void onStop() {
        // Leaves edit mode when the screen stops, so it reopens as the plain list.
        if (isEditMode) {
            pressEditBtn();
        }
        // Clears the running flag on the shared DownloadBean each time the screen stops.
        downloadBean.setRunning(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (listAdapter != null) {
            // Lets the adapter drop what it registered before the activity goes away.
            listAdapter.unregister();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.out_download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item is handled only when the list has groups; otherwise the event goes to the
        // base class.
        if (item.getItemId() == R.id.out_download_edit && listAdapter.getGroupCount() > 0) {
            pressEditBtn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindView() {
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        listView = (ExpandableListView) findViewById(R.id.course_listview);

        checkTv = (TextView) findViewById(R.id.course_check_tv);
        deleteTv = (TextView) findViewById(R.id.course_delete_tv);
        editLayout = (LinearLayout) findViewById(R.id.course_edit_layout);
    }

    private void init() {

        courseInfo = (Course) getIntent().getSerializableExtra(COURSE_INFO_EXTRA);

        userInfo = application.getMcUser();
        // Without a signed-in user, the screen closes before any DAO, adapter or listener is set
        // up.
        if (userInfo == null) {
            finish();
            return;
        }

        // Shared instances; each keeps the application context rather than this activity.
        courseDao = CourseDao.getInstance(this);
        courseEntityDao = CourseEntityDao.getInstance(this);
        downloadBean = DownloadBean.getInstance(this);

        listAdapter = new ExpandableListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
                // In edit mode, a group tap toggles the row's checkbox and then sets the
                // select-all label from whether any group is still checked.
                if (isEditMode) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                    checkbox.setChecked(!checkbox.isChecked());
                    listAdapter.notifyDataSetChanged();
                    boolean isCheckedEmpty = listAdapter.getCheckedGroups().isEmpty();
                    setCheckTextView(isCheckedEmpty);
                }
                // Returning false lets the list still expand or collapse the tapped group.
                return false;
            }
        });

        listAdapter.setCheckListener(new ExpandableListAdapter.CheckListener() {
            @Override
            public void onClick(boolean isChecked, int position) {
                if (isEditMode) {
                    // Any checked group switches the label to cancel-all and marks delete
                    // selected; none checked restores select-all and an unselected delete.
                    if (listAdapter.getCheckedGroups().size() > 0) {
                        setCheckTextView(false);
                        setDeleteTextView(false);
                    } else {
                        setCheckTextView(true);
                        setDeleteTextView(true);
                    }
                }
            }
        });

        listAdapter.setPlayListener(new ExpandableListAdapter.PlayListener() {
            @Override
            public void onClick(CourseEntity courseEntity) {
                onItemClick(courseEntity);
            }
        });

        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCheckAll();
            }
        });

        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });
        // Loaded last so every listener is in place before the first data arrives.
        initListData();
    }

    private void initListData() {
        addDisposable(
                Flowable.create(new FlowableOnSubscribe<List<Course>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<Course>> e) throws Exception {
                        // Saving the passed course here keeps the write on the io thread; its uid
                        // is set to the current user first.
                        if (courseInfo != null) {
                            courseInfo.setUid(userInfo.getUid());
                            downloadBean.saveCourse(courseInfo);
                        }
                        List<Course> dbCourses = courseDao.findAll();
                        // Null is replaced by an empty list because onNext does not accept null.
                        if (dbCourses == null) {
                            dbCourses = new ArrayList<>();
                        }
                        e.onNext(dbCourses);
                        e.onComplete();
                    }
                }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<List<Course>>() {
                                    @Override
                                    public void accept(List<Course> entities) throws Exception {
                                        onResult(entities);
                                    }

                                    public void onResult(List<Course> result) throws Exception {
                                        // Only this first load asks refreshUI to start downloads
                                        // for the passed course.
                                        refreshUI(result, true);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        onListError(throwable);
                                    }

                                    public void onListError(Throwable e) throws Exception {
                                        MLog.e(e);
                                    }
                                }
                        )
        );

    }

    private void refreshUI(List<Course> courses, boolean autoDownload) {
        try {
            // A null or empty list shows the empty layout in place of the list.
            if (courses == null || courses.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            listAdapter.setGroups(courses);
            listAdapter.notifyDataSetChanged();
            // Every group is expanded so its entities show without a tap.
            if (courses != null && !courses.isEmpty()) {
                for (int i = 0; i < courses.size(); i++) {
                    listView.expandGroup(i);
                }
            }
            if (autoDownload) {
                downCourse(courses, courseInfo);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Finds the first listed course whose course id matches the passed one and resumes the
     * download of each of its entities whose file is absent; for example, with passed id B and the
     * list [A, B, B], only the first B is handled. A match whose entity list is null is skipped,
     * and the search goes on.
     */
    private void downCourse(List<Course> dbCourses, Course courseInfo) {
        if (courseInfo == null) {
            return;
        }
        if (dbCourses == null) {
            return;
        }
        for (Course course : dbCourses) {
            if (course != null && TextUtils.equals(courseInfo.getCourseID(), course.getCourseID())) {
                if (course.getList() == null) {
                    continue;
                }
                for (CourseEntity entity : course.getList()) {
                    if (entity != null) {
                        File file = downloadBean.getFile(entity.getFileID());
                        // Counts as missing both when the bean returns no file and when the file
                        // is not on disk.
                        if (file == null || !file.exists()) {
                            downloadBean.resumeDownload(entity);
                        }
                    }
                }
                break;
            }
        }
    }

    private void onItemClick(final CourseEntity entity) {
        if (entity != null) {
            try {
                // Videos play from the downloaded file when it exists and otherwise from the
                // entity's zip url; other types open in a web page at the bean's path for that
                // file id.
                if (entity.isVideoType()) {
                    Intent intent = new Intent(this, VideoPlayActivity.class);
                    intent.putExtra(VideoPlayActivity.EXTRA_URL, downloadBean.fileExists(entity.getFileID()) ? downloadBean.getFilePath(entity.getFileID()) : entity.getZipurl());
                    startActivity(intent);
                } else {
                    WebHelper.intent(activity)
                            .from(From.WEB)
                            .url(downloadBean.getScormPath(entity.getFileID()))
                            .title(entity.getFilename())
                            .start();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    void pressEditBtn() {
        // Entering edit mode shows the edit bar and resets both labels to the nothing-checked
        // state before the flag flips.
        if (!isEditMode) {
            editLayout.setVisibility(View.VISIBLE);

            setCheckTextView(true);
            setDeleteTextView(true);

        } else {
            editLayout.setVisibility(View.GONE);
        }
        isEditMode = !isEditMode;
        // Called with the new flag, so the menu item reads Cancel while editing and the edit label
        // otherwise.
        refreshEditOrCancel(isEditMode);

        // The adapter gets the new mode, and the rows are redrawn to match.
        listAdapter.setCheckable(isEditMode);
        listAdapter.notifyDataSetChanged();

    }

    void refreshEditOrCancel(boolean isCancel) {
        if (isCancel) {
            getCustomActionBar().setMenuText(R.id.out_download_edit, android.R.string.cancel);
        } else {
            getCustomActionBar().setMenuText(R.id.out_download_edit, R.string.out_edit);
        }
    }

    /**
     * Toggles between all and none: when every group is already checked the set is cleared;
     * otherwise positions 0 to groupCount-1 are added, and the set ignores those already present.
     * For example, 3 groups with 2 checked gives {0,1,2} while isSelectAll stays false, so the
     * label becomes cancel-all and delete is marked selected.
     */
    void onClickCheckAll() {
        boolean isSelectAll = false;
        if (listAdapter.getGroupCount() == listAdapter.getCheckedGroups().size()) {
            isSelectAll = true;
            listAdapter.getCheckedGroups().clear();
        } else {
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                listAdapter.getCheckedGroups().add(i);
            }
        }
        setCheckTextView(isSelectAll);
        setDeleteTextView(isSelectAll);
        listAdapter.notifyDataSetChanged();

    }

    void deleteSelected() {
        // With nothing checked, no dialog is shown.
        if (listAdapter.getCheckedGroups().isEmpty()) {
            return;
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warmprompt)
                    .setMessage(R.string.out_delete_selected_download)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface innerDialog, int innerId) {
                            delete();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * True means nothing is checked, so the button offers select-all; false offers cancel-all.
     */
    void setCheckTextView(boolean isSelectAll) {
        if (isSelectAll) {
            checkTv.setText(android.R.string.selectAll);
        } else {
            checkTv.setText(R.string.out_cancel_all);
        }
    }

    void setDeleteTextView(boolean isAllNotChecked) {
        // The delete button is drawn selected only when at least one group is checked.
        deleteTv.setSelected(!isAllNotChecked);
    }

    /**
     * Removes the checked courses and reloads the list. Flowable.just emits the adapter's own
     * checked set. Under RxJava's rules, the inner subscribeOn(io) makes that emission and the map
     * and doOnNext steps run on an io thread, while the outer subscribeOn(main) makes
     * doOnSubscribe show the loading indicator on the main thread.
     */
    void delete() {
        addDisposable(
                Flowable.just(listAdapter.getCheckedGroups())
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                onSubscribe(subscription);
                            }

                            public void onSubscribe(Subscription subscription) throws Exception {
                                showLoading(false);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(new Function<Set<Integer>, Set<Integer>>() {
                            @Override
                            public Set<Integer> apply(Set<Integer> integers) throws Exception {
                                // The copy is what removeSelected iterates while the adapter's own
                                // set loses entries; iterating the adapter's set directly would
                                // change it under its own iterator.
                                return copySet(integers);
                            }

                            public Set<Integer> copySet(Set<Integer> checks) throws Exception {
                                Set<Integer> arraySet = new HashSet<>();
                                Iterator<Integer> it = checks.iterator();
                                while (it.hasNext()) {
                                    arraySet.add(it.next().intValue());
                                }
                                return arraySet;
                            }
                        })
                        .doOnNext(new Consumer<Set<Integer>>() {
                            @Override
                            public void accept(Set<Integer> checks) throws Exception {
                                removeSelected(checks);
                            }

                            // For each checked position, this unchecks it and deletes the course
                            // rows with its course id. For each entity it deletes the entity rows,
                            // the downloaded file, the directory for non-video types, and the
                            // entry in the bean's download states.
                            public void removeSelected(Set<Integer> data) throws Exception {
                                Iterator<Integer> checkIt = data.iterator();
                                while (checkIt.hasNext()) {
                                    Integer check = checkIt.next();
                                    if (check != null) {
                                        // Positions refer to the adapter's groups as currently
                                        // shown; the adapter is not given a new list until
                                        // refreshUI runs at the end.
                                        Course course = listAdapter.getGroupBean(check);
                                        if (course != null) {
                                            listAdapter.getCheckedGroups().remove(check);
                                            courseDao.deleteCourse(course);
                                            List<CourseEntity> list = course.getList();
                                            if (list != null) {
                                                for (CourseEntity entity : list) {
                                                    if (entity != null) {
                                                        courseEntityDao.deleteEntity(entity);
                                                        File file = downloadBean.getFile(entity.getFileID());
                                                        if (file != null && file.exists()) {
                                                            file.delete();
                                                        }

                                                        if (!entity.isVideoType()) {
                                                            File dir = new File(downloadBean.getDirPath(entity.getFileID()));
                                                            if (dir != null && dir.exists()) {
                                                                deleteDir(dir);
                                                            }
                                                        }
                                                        downloadBean.getDownloadStates().remove(entity.getFileID());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .map(new Function<Set<Integer>, List<Course>>() {
                            @Override
                            public List<Course> apply(Set<Integer> checks) throws Exception {
                                return reloadCourses(checks);
                            }

                            public List<Course> reloadCourses(Set<Integer> checks) throws Exception {
                                // Re-reads the user's courses after the deletions; null becomes an
                                // empty list so the stream can emit it.
                                List<Course> list = courseDao.findAll();
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                return list;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                hideLoading();
                                setCheckTextView(true);
                                setDeleteTextView(true);
                                isEditMode = true;
                                pressEditBtn();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<List<Course>>() {
                                    @Override
                                    public void accept(List<Course> entityList) throws Exception {
                                        onResult(entityList);
                                    }

                                    public void onResult(List<Course> result) throws Exception {
                                        refreshUI(result, false);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        onError(throwable);
                                    }

                                    public void onError(Throwable e) throws Exception {
                                        MLog.e(e);
                                        // On failure, the screen falls back to the empty layout.
                                        refreshUI(null, false);
                                    }
                                }
                        )
        );
    }

    /**
     * Deletes depth first: each child is removed recursively, and the first failure stops the walk
     * and returns false, leaving the rest in place; a plain file is deleted directly.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }
}

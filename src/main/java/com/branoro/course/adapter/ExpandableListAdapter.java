/*
 * Drives a two-level list of courses and their files, showing each file's download progress and
 * wiring up pause, resume and open actions. getGroupView and getChildView bind rows and record
 * which view currently shows each file id and whether its group is expanded. bindDownloadState
 * only touches rows it finds in those two maps. Download updates arrive as EventBus events on the
 * main thread; refreshFile copies the new extra JSON into the listed entities and rebinds the
 * matching row. notifyDataSetChanged empties both maps, so they hold only what the next layout
 * pass binds.
 */
package com.branoro.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.course.R;
import com.branoro.course.event.CourseEvents;
import com.branoro.course.bean2.Course;
import com.branoro.course.bean2.CourseEntity;
import com.branoro.course.bean2.DownloadState;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.util.TextFormatUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Groups are Course items and children are their CourseEntity files. The constructor registers
 * with EventBus, so unregister must be called when the adapter is done with, or it stays
 * registered.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Course> groups;

    /**
     * Holds group positions, not courses, so entries refer to whatever sits at that position after
     * setGroups.
     */
    private Set<Integer> checkedGroups;//选中的group节点
    private Set<Integer> checkedItems;//选中的item节点

    private boolean checkable;//是否需要checkbox
    private CheckListener checkListener;//选择监听
    private PlayListener playListener;

    private DownloadBean downloadBean;
    private Gson gson;
    /**
     * Maps a file id to the child row view last bound for it; getChildView drops a recycled view's
     * old entry before adding the new one, so each view stands for one file at a time.
     */
    private ConcurrentHashMap<String, View> viewMap;
    /**
     * Keys are either a course id joined with its group position, written in getGroupView, or a
     * file id, copied from that key in getChildView; a file's entry is true only if its group was
     * expanded when the child was last bound.
     */
    private ConcurrentHashMap<String, Boolean> expandedStates;

    /**
     * downloadFormat takes the downloaded and total sizes, sizeFormat takes the total size, and
     * courseCountFormat takes the child count.
     */
    String downloadFormat;
    String sizeFormat;
    String courseCountFormat;

    public ExpandableListAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
        viewMap = new ConcurrentHashMap<>();
        expandedStates = new ConcurrentHashMap<>();
        checkedGroups = new HashSet<>();
        checkedItems = new HashSet<>();

        // Shared download handler that the pause and resume buttons call into.
        downloadBean = DownloadBean.getInstance(context);
        gson = new Gson();
        downloadFormat = context.getString(R.string.out_size_down);
        sizeFormat = context.getString(R.string.out_size);
        courseCountFormat = context.getString(R.string.out_total_course);
        EventBus.getDefault().register(ExpandableListAdapter.this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(ExpandableListAdapter.this);
    }

    public void setGroups(List<Course> groups) {
        // Keeps a reference to the given list rather than a copy; null is allowed and counts as no
        // groups, and notifyDataSetChanged is needed for the change to show.
        this.groups = groups;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing both maps before the rebind keeps bindDownloadState from updating a view the
        // list may have reassigned; they refill as rows are drawn again.
        if (viewMap != null) {
            viewMap.clear();
        }
        if (expandedStates != null) {
            expandedStates.clear();
        }
        super.notifyDataSetChanged();
    }


    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null course or a null or empty file list both give zero children.
        if (groups != null) {
            Course bean = groups.get(groupPosition);
            if (bean != null) {
                List<CourseEntity> fileBeens = bean.getList();
                return fileBeens == null || fileBeens.isEmpty() ? 0 : fileBeens.size();
            }
        }
        return 0;
    }

    public Course getGroupBean(int groupPosition) {
        return groups != null && !groups.isEmpty() ? groups.get(groupPosition) : null;
    }

    public CourseEntity getChildBean(int groupPosition, int childPosition) {
        if (groups != null) {
            Course bean = groups.get(groupPosition);
            if (bean != null) {
                List<CourseEntity> fileBeens = bean.getList();
                return fileBeens == null || fileBeens.isEmpty() ? null : fileBeens.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildBean(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids restart at 0 in each group, so they are not
        // stable across data changes, as hasStableIds reports.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // The holder is stored as the view's tag so a recycled convertView reuses its
            // looked-up children.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_out_lesson_header, null);
            convertView.setTag(new GroupHolder(convertView));
        }
        GroupHolder holder = (GroupHolder) convertView.getTag();
        try {
            final boolean checked = checkedGroups.contains(groupPosition);

            if (checkable) {
                // The listener is replaced on every bind so it captures the current groupPosition.
                // It is set before setChecked, so when a recycled box's state differs from the
                // stored one, the listener fires and checkListener is told about this group.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedGroups.add(groupPosition);
                        } else {
                            checkedGroups.remove(groupPosition);
                        }
                        if (checkListener != null) {
                            checkListener.onClick(isChecked, groupPosition);
                        }
                    }
                });
                holder.checkbox.setChecked(checked);
                holder.checkbox.setVisibility(View.VISIBLE);
            } else {
                // With checking off, drawing a group drops its stored selection, so checkedGroups
                // empties only as groups are rebound.
                if (checked) {
                    checkedGroups.remove(groupPosition);
                }
                holder.checkbox.setChecked(false);
                holder.checkbox.setVisibility(View.GONE);
            }
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MLog.d("CheckBox click");
                }
            });

            Course bean = getGroupBean(groupPosition);
            if (bean != null) {
                // The key joins course id and position as a string, e.g. course id "c7" at
                // position 2 gives "c72"; getChildView reads the same key to learn whether this
                // group is open.
                expandedStates.put(bean.getCourseID() + groupPosition, isExpanded);
                holder.header.setText(bean.getName());
                holder.count.setTextColor(Color.DKGRAY);

                // When the format contains that character it is used alone; otherwise an English
                // unit is appended that is plural only above 1, so 3 children add " Coursewares"
                // while 0 or 1 add " Courseware".
                if (courseCountFormat.contains("个")) {
                    holder.count.setText(String.format(courseCountFormat, getChildrenCount(groupPosition)));
                } else {
                    holder.count.setText(String.format(courseCountFormat, getChildrenCount(groupPosition))
                            + (getChildrenCount(groupPosition) > 1 ? " Coursewares" : " Courseware"));
                }
            }

            ImageView indicator = (ImageView) convertView.findViewById(R.id.expandTag);
            if (isExpanded) {
                indicator.setImageResource(R.drawable.out_arrow_down);
            } else {
                indicator.setImageResource(R.drawable.out_arrow_right);
            }

        } catch (Exception e) {
            // Any failure while binding is logged, and the partly bound view is still returned.
            MLog.e(e.getMessage());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_out_lesson_item, null);
            convertView.setTag(new ChildHolder(convertView));
        }
        ChildHolder holder = (ChildHolder) convertView.getTag();
        try {
            Course parent2 = getGroupBean(groupPosition);
            CourseEntity item = getChildBean(groupPosition, childPosition);
            // Only the first child of a group shows the top divider.
            holder.topLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            if (item != null) {
                if (parent2 != null) {
                    // Copies the group's open flag under the file id, because bindDownloadState
                    // looks it up by file id alone.
                    expandedStates.put(item.getFileID(), expandedStates.get(parent2.getCourseID() + groupPosition));
                }
                // Removes the entry of whichever file this recycled view showed before, so that
                // file's later updates no longer reach a row now showing another file.
                viewMap.values().remove(convertView);
                viewMap.put(item.getFileID(), convertView);
                holder.title.setText(item.getFilename());
                if (!TextUtils.isEmpty(item.getExtra())) {
                    // The extra JSON is read as a string map holding size, down_length, date and
                    // state, and each value is parsed to a number; a parse failure is caught and
                    // logged below.
                    Map<String, String> data = gson.fromJson(item.getExtra(), HashMap.class);
                    long size = Long.parseLong(data.get("size"));
                    long downLength = Long.parseLong(data.get("down_length"));
                    String date = data.get("date");
                    DownloadState state = DownloadState.getType(Integer.parseInt(data.get("state")));
                    // Binding through the same path as live events keeps the row consistent with
                    // later updates; it only takes effect because the view was registered in
                    // viewMap just above.
                    bindDownloadState(item,item.getFileID(), size, downLength,  date, state, item.isVideoType());
                } else {
                    // With no download record, the row shows the ready-to-download text and its
                    // click handlers are cleared, so a recycled view keeps none from another file.
                    ImageView play = (ImageView) convertView.findViewById(R.id.play);
                    play.setImageResource(R.drawable.out_ic_download);
                    play.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    convertView.setClickable(false);
                    holder.progress.setText(R.string.out_ready_download);
                    holder.progress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(
            int groupPosition, int childPosition) {
        return true;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public Set<Integer> getCheckedGroups() {
        // Returns the live set rather than a copy, so callers see later changes and can modify it.
        return checkedGroups;
    }

    public Set<Integer> getCheckedItems() {
        return checkedItems;
    }

    public void setCheckListener(CheckListener listener) {
        this.checkListener = listener;
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public interface CheckListener {
        void onClick(boolean isChecked, int groupPosition);
    }

    public interface PlayListener {
        void onClick(CourseEntity item);
    }

    /**
     * Looked up once per inflated header view and kept in its tag.
     */
    static class GroupHolder {
        LinearLayout headerLayout;
        TextView header;
        TextView count;
        ImageView expandTag;
        CheckBox checkbox;

        GroupHolder(View view) {
            headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            header = (TextView) view.findViewById(R.id.header);
            count = (TextView) view.findViewById(R.id.count);
            expandTag = (ImageView) view.findViewById(R.id.expandTag);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    static class ChildHolder {
        RelativeLayout itemLayout;
        View topLine;
        LinearLayout titleLayout;
        TextView title;
        TextView progress;
        TextView date;
        ImageView play;

        ChildHolder(View view) {
            // Looked up once per inflated file row and kept in its tag.
            topLine = view.findViewById(R.id.top_line);
            titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            title = (TextView) view.findViewById(R.id.title);
            progress = (TextView) view.findViewById(R.id.progress);
            date = (TextView) view.findViewById(R.id.date);
            play = (ImageView) view.findViewById(R.id.play);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
        }
    }

    /**
     * 绑定文件下载状态
     *
     * @param isVideo    是否是视频
     */
    void bindDownloadState(final CourseEntity down, final String fileId, final long size, final long downLength, String date, DownloadState type, boolean isVideo) {

        try {
            // Returns without change unless a view is registered for fileId and its group was
            // expanded when that child was last bound. Events for rows off screen or in closed
            // groups are dropped, and such a row is filled from its stored extra when it is drawn
            // again.
            if (viewMap == null) return;
            final View itemView = viewMap.get(fileId);
            if (itemView == null) return;
            Boolean expanded = expandedStates.get(fileId);
            if (expanded == null || !expanded) return;

            TextView progress = (TextView) itemView.findViewById(R.id.progress);
            TextView dateText = (TextView) itemView.findViewById(R.id.date);
            dateText.setVisibility(View.INVISIBLE);
            final ImageView play = (ImageView) itemView.findViewById(R.id.play);

            String txt = null;
            switch (type) {
                case DOWNLOADING:
                case START: {
                    // Shows downloaded of total, both run through TextFormatUtil.formatSize,
                    // together with a pause button.
                    txt = String.format(downloadFormat, TextFormatUtil.formatSize(downLength), TextFormatUtil.formatSize(size));
                    play.setImageResource(R.drawable.out_ic_pause);
                    // The icon changes at once on click; the entity is fetched afresh from the
                    // database by file id before pausing, and a query failure only prints a stack
                    // trace.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                play.setImageResource(R.drawable.out_ic_download);
                                downloadBean.pauseDownload(CourseEntityDao.getInstance(context).findByFileId(fileId));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case PAUSE: {
                    txt = String.format(downloadFormat, TextFormatUtil.formatSize(downLength), TextFormatUtil.formatSize(size));
                    play.setImageResource(R.drawable.out_ic_download);
                    // Mirror of the pause button: the icon flips at once and the freshly fetched
                    // entity is resumed.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            play.setImageResource(R.drawable.out_ic_pause);
                            try {
                                downloadBean.resumeDownload(CourseEntityDao.getInstance(context).findByFileId(fileId));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case DONE: {
                    // Finished files show only their total size, and the icon depends on isVideo.
                    txt = String.format(sizeFormat, TextFormatUtil.formatSize(size));
                    if (isVideo) {
                        play.setImageResource(R.drawable.out_ic_play);
                    } else {
                        play.setImageResource(R.drawable.out_ic_open_file);
                    }
                    // Both the row and the button pass the entity re-read from the database to
                    // playListener; with no listener set, a click does nothing.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (playListener != null) {
                                    playListener.onClick(CourseEntityDao.getInstance(context).findByFileId(fileId));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (playListener != null) {
                                    playListener.onClick(CourseEntityDao.getInstance(context).findByFileId(fileId));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                // Any other state leaves txt null, so the progress text is emptied and earlier
                // click handlers stay attached.
                default: {
                    break;
                }
            }
            progress.setText(txt);
            dateText.setText(date);
        } catch (final Exception e) {
            MLog.e(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvents.ItemEvent event) {
        refreshFile(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvents.GroupEvent event) {
        refreshFile(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvents.FileEvent2 event) {
        refreshFile(event.getBean());
    }

    private void refreshFile(CourseEntity file) {
        if (file != null) {
            // The listed entity is another copy; it takes the new extra so a later rebind shows it.
            for (int i = 0; i < getGroupCount(); i++) {
                // Every child in every group with a matching file id gets the new extra, so a file
                // listed under several courses stays in step.
                for (int j = 0; j < getChildrenCount(i); j++) {
                    CourseEntity child = getChildBean(i, j);
                    if (child != null && TextUtils.equals(child.getFileID(), file.getFileID())) {
                        child.setExtra(file.getExtra());
                    }
                }
            }
            // The view is bound from the event's entity, and bindDownloadState drops the update if
            // that file's row is not currently registered and expanded.
            Map<String, String> data = gson.fromJson(file.getExtra(), HashMap.class);
            long size = Long.parseLong(data.get("size"));
            long down_length = Long.parseLong(data.get("down_length"));
            String date = data.get("date");
            DownloadState state = DownloadState.getType(Integer.parseInt(data.get("state")));
            bindDownloadState(file,file.getFileID(), size, down_length, date, state, file.isVideoType());
        }
    }

}

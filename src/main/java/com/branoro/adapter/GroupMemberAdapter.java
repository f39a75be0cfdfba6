/*
 * Shows a group's members (GroupMemberSortModel) in a swipeable list with sticky letter headers
 * and section indexing. Each row gets an avatar, a name, a role badge for roles "1" and "2", and
 * optionally a check box. The swipe actions shown depend on the current user's role, set through
 * setCurrentUserRole, and on the member's role. Removing a member, or adding or removing a
 * manager, runs the matching GroupChatManager call as a background task with MapSDK.getUid() as
 * the acting user. Header ids, header text and the SectionIndexer methods are all derived from
 * each row's SortModel letters, with "#" treated as a special first group.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.SortModel;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupMemberAdapter extends ListDataAdapter<GroupMemberSortModel> implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Read once in the constructor; the owner and admin labels are joined for the "#" header, and
     * the set and remove labels name the set-admin action.
     */
    String ownerLabel, adminLabel, setAdminLabel, removeAdminLabel;
    private Context context;
    private LayoutInflater inflater;
    private boolean selectable = false;
    /**
     * Compared with "1" and "2" in fillValues; null or empty hides both swipe actions on every
     * row.
     */
    private String currentUserRole;
    private boolean checkable;
    /**
     * Stored by reference, so changes the caller makes to checkedMembers show on the next bind.
     */
    private List<UserIdentifierInfo> checkedMembers, excludedMembers;
    private GroupMemberClick memberClickListener;
    GroupChatManager chatManager;


    public GroupMemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        ownerLabel = context.getString(R.string.member_type_owner);
        adminLabel = context.getString(R.string.member_type_admin);
        setAdminLabel = context.getString(R.string.set_admin);
        removeAdminLabel = context.getString(R.string.remove_admin);
        chatManager = MIMClient.getManager(GroupChatManager.class);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getCurrentUserRole() {
        return currentUserRole;
    }

    public void setCurrentUserRole(String currentUserRole) {
        this.currentUserRole = currentUserRole;
    }

    /**
     * The same swipe view id is used for every row, whatever the position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return com.branoro.wrap.R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        GroupMemberViewHolder viewHodler = new GroupMemberViewHolder();
        View view = inflater.inflate(R.layout.view_group_member_item, null);
        viewHodler.name = (TextView) view.findViewById(com.branoro.wrap.R.id.name_tv);
        viewHodler.subtitle = (TextView) view.findViewById(R.id.subtitle_tv);
        viewHodler.avatar = (ImageView) view.findViewById(com.branoro.wrap.R.id.icon_iv);
        viewHodler.checkBox = (CheckBox) view.findViewById(com.branoro.R.id.checkbox);
        viewHodler.note = (TextView) view.findViewById(R.id.note_tv);
        viewHodler.rightLayout = (LinearLayout) view.findViewById(R.id.item_right_ll);
        viewHodler.deleteView = (TextView) view.findViewById(R.id.delete_member);
        viewHodler.setAdminView = (TextView) view.findViewById(R.id.set_admin);
        viewHodler.layout = view.findViewById(R.id.member_layout);
        view.setTag(viewHodler);
        return view;
    }


    @Override
    public void fillValues(final int position, final View convertView) {
        // Depends on the holder that generateView put in the tag.
        GroupMemberViewHolder viewHodler = (GroupMemberViewHolder) convertView.getTag();

        final GroupMemberSortModel model = getItem(position);
        if (null != model) {
            final Member member = model.getMember();
            final SortModel sortModel = model.getSortModel();
            // A null member leaves the row's views as the recycled row had them.
            if (member != null) {
                GlideUtil.createContactHead(context, viewHodler.avatar, member.getAccount());
                viewHodler.name.setText(sortModel.getName());
                viewHodler.subtitle.setText(sortModel.getPositionName());
                viewHodler.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
                //显示群主、群管标记
                if (TextUtils.equals(member.getRole(), "1")) {
                    viewHodler.note.setBackgroundResource(R.drawable.shape_orange_round);
                    viewHodler.note.setText(R.string.member_type_owner);
                    viewHodler.note.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(member.getRole(), "2")) {
                    viewHodler.note.setBackgroundResource(R.drawable.shape_green_round);
                    viewHodler.note.setText(R.string.member_type_admin);
                    viewHodler.note.setVisibility(View.VISIBLE);
                } else {
                    viewHodler.note.setVisibility(View.GONE);
                }
                //处理权限
                if (!TextUtils.isEmpty(currentUserRole)) {
                    if (TextUtils.equals(currentUserRole, "1")) {
                        if (member.getRole().equals("1")) {
                            //用户为群主，被操作者也为群主，不能做任何操作
                            viewHodler.deleteView.setVisibility(View.GONE);
                            viewHodler.setAdminView.setVisibility(View.GONE);
                        } else if (member.getRole().equals("2")) {
                            //用户为群主，被操作者为群管，可取消群管，踢群成员
                            viewHodler.deleteView.setVisibility(View.VISIBLE);
                            viewHodler.setAdminView.setVisibility(View.VISIBLE);
                            viewHodler.setAdminView.setText(removeAdminLabel);
                        } else {
                            //用户为群主，被操作者为普通成员，可设为群管，踢群成员
                            viewHodler.deleteView.setVisibility(View.VISIBLE);
                            viewHodler.setAdminView.setVisibility(View.VISIBLE);
                            viewHodler.setAdminView.setText(setAdminLabel);
                        }
                    } else if (TextUtils.equals(currentUserRole, "2")) {
                        viewHodler.setAdminView.setVisibility(View.GONE);
                        if (member.getRole().equals("1")) {
                            //用户为群管，被操作者为群主，不能做任何操作
                            viewHodler.deleteView.setVisibility(View.GONE);
                        } else if (member.getRole().equals("2")) {
                            //用户为群管，被操作者也为群管，可踢群成员，自己不可以踢自己
                            if (TextUtils.equals(member.getAccount(), MapSDK.getUid())) {
                                viewHodler.deleteView.setVisibility(View.GONE);
                            } else
                                viewHodler.deleteView.setVisibility(View.VISIBLE);
                        } else {
                            //用户为群管，被操作者为普通成员，可踢群成员
                            viewHodler.deleteView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //用户为普通成员不能做任何操作
                        viewHodler.deleteView.setVisibility(View.GONE);
                        viewHodler.setAdminView.setVisibility(View.GONE);
                    }
                } else {
                    //其他用户不能做任何操作
                    viewHodler.deleteView.setVisibility(View.GONE);
                    viewHodler.setAdminView.setVisibility(View.GONE);
                }

                // Membership is tested with List.contains, that is by equals, against the member's
                // identifier. When no list is set, setChecked is not called at all.
                if (checkedMembers != null) {
                    viewHodler.checkBox.setChecked(checkedMembers.contains(model.getMember().getIdentifier()));
                }

                // Passes the whole row view, not the tapped inner layout, together with the
                // position and model captured at bind time.
                viewHodler.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberClickListener != null) {
                            memberClickListener.onMemberClick(convertView, position, model);
                        }
                    }
                });

                //设置群管理员
                viewHodler.setAdminView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeAllItems();
                        // A member with role "3" is added as a manager; any other role leads to
                        // removeManagers. The button only shows when the current role is "1" and
                        // the target is not "1".
                        if (member.getRole().equals("3")) {
                            ArrayList<UserIdentifierInfo> user = new ArrayList<>(1);
                            user.add(new UserIdentifierInfo(member.getAccount(), member.getAccountApp()));
                            addManagers(member.getTeam_id(), MapSDK.getUid(), user);
                        } else {
                            ArrayList<UserIdentifierInfo> user = new ArrayList<>(1);
                            user.add(new UserIdentifierInfo(member.getAccount(), member.getAccountApp()));
                            removeManagers(member.getTeam_id(), MapSDK.getUid(), user);
                        }
                    }
                });
                //删除成员
                viewHodler.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeAllItems();
                        // The confirmation text fills the confirm_remove_member resource with the
                        // member's display name; removal happens only after OK.
                        new AlertDialog.Builder(context).setMessage(String.format(context.getString(R.string.confirm_remove_member), sortModel.getName()))
                                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ArrayList<UserIdentifierInfo> user = new ArrayList<>(1);
                                        user.add(new UserIdentifierInfo(member.getAccount(), member.getAccountApp()));
                                        removeMembers(member.getTeam_id(), MapSDK.getUid(), user);
                                    }
                                }).setNegativeButton(com.melletix.k9.R.string.cancel, null).show();
                    }
                });

            }

        }

    }

    /**
     * The list of users is built with a single entry by the callers, and the call runs off the UI
     * thread; its result is not read here.
     */
    void addManagers(final String teamId, final String uid, final List<UserIdentifierInfo> members) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                chatManager.addTeamManager(teamId, uid, members);
            }
        });
    }

    /**
     * Same background pattern as addManagers, calling removeTeamManager.
     */
    void removeManagers(final String teamId, final String uid, final List<UserIdentifierInfo> members) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                chatManager.removeTeamManager(teamId, uid, members);
            }
        });
    }

    /**
     * Same background pattern, calling removeTeamMembers for the confirmed member.
     */
    void removeMembers(final String teamId, final String uid, final List<UserIdentifierInfo> members) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                chatManager.removeTeamMembers(teamId, uid, members);
            }
        });
    }


    @Override
    public int getSectionForPosition(int position) {
        // Sections hold one entry per row, so the section number equals the row position.
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections hold one letter per row, so the index selects a row's letter, and the scan
        // returns the first row with that letter. For example, with letters [#, #, A, A, B],
        // section 3 gives "A" and returns 2, and section 1 gives "#" and returns 0. An index past
        // the row count throws ArrayIndexOutOfBoundsException.
        String letter = getLetters()[sectionIndex];
        if ("#".equals(letter)) return 0;
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getSortModel().getLetters().equals(letter)) {
                return i;
            }
        }

        // Reached only when no row carries the letter.
        return -1;
    }

    /**
     * Same scan as getPositionForSection but with a letter supplied directly by the caller; "#"
     * maps to the top and an unknown letter gives -1.
     */
    public int getPositionForLetter(String letter) {
        if ("#".equals(letter)) return 0;
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getSortModel().getLetters().equals(letter)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Builds a new array of the current items' letters on each call, so it follows data changes
     * without caching.
     */
    private String[] getLetters() {
        String[] list = new String[getItems().size()];
        for (int i = 0; i < getItems().size(); i++) {
            list[i] = getItem(i).getSortModel().getLetters();
        }
        return list;
    }

    @Override
    public Object[] getSections() {
        return getLetters();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        GroupMemberHeaderViewHolder holder;
        if (convertView == null) {
            holder = new GroupMemberHeaderViewHolder();
            convertView = inflater.inflate(
                    com.branoro.wrap.R.layout.view_group_member_list_item_header, parent, false);
            holder.indexView = (TextView) convertView.findViewById(com.branoro.wrap.R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (GroupMemberHeaderViewHolder) convertView.getTag();
        }
        // The "#" group is labelled with the owner and admin labels joined by "、"; any other group
        // shows its letter.
        SortModel sortModel = getItem(position).getSortModel();
        if (sortModel.getLetters().equals("#"))
            holder.indexView.setText(ownerLabel + "、" + adminLabel);
        else
            holder.indexView.setText(sortModel.getLetters());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Uses the first character of the letters as the id, for example "A" gives 65 and "#"
        // gives 35, so rows sharing a first letter share a header. The letters string must be
        // non-empty.
        return getItem(position).getSortModel().getLetters().charAt(0);
    }

    public List<UserIdentifierInfo> getCheckedMembers() {
        return checkedMembers;
    }

    public void setCheckedMembers(List<UserIdentifierInfo> checkedMembers) {
        this.checkedMembers = checkedMembers;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public List<UserIdentifierInfo> getExcludedMembers() {
        return excludedMembers;
    }

    public void setExcludedMembers(List<UserIdentifierInfo> excludedMembers) {
        this.excludedMembers = excludedMembers;
    }

    public void setMemberClickListener(GroupMemberClick memberClickListener) {
        this.memberClickListener = memberClickListener;
    }

    static class GroupMemberViewHolder {
        ImageView avatar;
        TextView name, subtitle, note, deleteView, setAdminView;
        CheckBox checkBox;
        LinearLayout rightLayout;
        View layout;
    }

    static class GroupMemberHeaderViewHolder {
        TextView indexView;
    }

    public interface GroupMemberClick {
        void onMemberClick(View view, int position, GroupMemberSortModel groupMemberSortModel);
    }
}

/*
 * Shows contacts grouped by group name in a sticky-header list with section indexing, each row a
 * swipeable item with avatar, name, position title, a delete action and a divider. setItems
 * rebuilds sectionTitles, the distinct group names, and sectionPositions, the index where each run
 * of one name starts. The header, section and position lookups read those arrays. Tapping a row
 * opens VCardActivity for its uid and app key. The delete action closes the swipe and notifies an
 * OnContactDelListener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branoro.activity.VCardActivity;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.ContactGroupInfo;
import com.branoro.utils.CommonUtils;
import com.branoro.widget.drawable.ChatBackgroundDrawable;
import com.meicloud.app.AppContextProvider;
import com.branoro.wrap.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactGroupAdapter extends ListDataAdapter<ContactGroupInfo> implements StickyListHeadersAdapter, SectionIndexer {

    Context           context;
    LayoutInflater  inflater;
    String[]        sectionTitles;
    /**
     * Start index of each run of equal group names, filled only by setItems with a non-empty list.
     */
    Integer[]       sectionPositions;
    SidManager sidManager;

    private OnContactDelListener contactDelListener;
    /**
     * 65dp in pixels: the left indent of every row's divider except the last one.
     */
    private int dividerMargin;

    public ContactGroupAdapter(Context context) {
        this.context        = context;
        this.inflater      = LayoutInflater.from(context);
        sidManager = MIMClient.getManager(SidManager.class);
        sectionTitles  = new String[0];
        dividerMargin=ScreenUtil.dip2px(context,65);


    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        View view = null;

        // Inflated with no parent, so the layout's root params are not applied.
        view = inflater.inflate(com.branoro.connect.R.layout.view_contact_group_item, null);
        ContactGroupItemHolder holder = new ContactGroupItemHolder();
        holder.iconView    = (ImageView) view.findViewById(R.id.icon_iv);
        holder.nameView    = (TextView) view.findViewById(R.id.name_tv);
        holder.subtitleView=(TextView) view.findViewById(com.branoro.connect.R.id.subtitle_tv);
        holder.container   =view.findViewById(com.branoro.map.R.id.container);
        holder.deleteView=(TextView)view.findViewById(R.id.del_tv);
        holder.line=view.findViewById(com.branoro.connect.R.id.line);

        view.setTag(holder);

        // With an organization watermark enabled, the row container gets a ChatBackgroundDrawable
        // on white instead of its layout background.
        if(UserAppAccessBean.getInstance().hasOrgWaterMark()){
            ChatBackgroundDrawable drawable = new ChatBackgroundDrawable(AppContextProvider.getContext(), Color.WHITE);
            holder.container.setBackground(drawable);
        }
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        final ContactGroupItemHolder holder = (ContactGroupItemHolder) view.getTag();

        final ContactGroupInfo info= getItem(position);
        if (info != null) {

            if (info.getContactEntry() !=null){
                GlideUtil.createContactHead(context, holder.iconView, info.getContactEntry().getUid());

                String name = info.getContactEntry().getName();
                // When the access_show_en_name resource is true, CommonUtils.getShowName builds
                // the name from getCn() and getEn() instead of using getName().
                boolean showEn = context.getResources().getBoolean(com.branoro.connect.R.bool.access_show_en_name);
                if (showEn){
                    name = CommonUtils.getShowName( context.getApplicationContext(), info.getContactEntry().getCn(), info.getContactEntry().getEn());
                }
                holder.nameView.setText(name);
                holder.subtitleView.setText(info.getContactEntry().getPositionname());
            }else if(info.getContactEntry() == null&&info.getUid()!=null){
                    view.setVisibility(View.VISIBLE);
                    holder.nameView.setText(info.getUid());
                    holder.subtitleView.setText(com.branoro.connect.R.string.mc_not_in_org);
                }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, VCardActivity.class);
                    intent.putExtra("uid",info.getUid());
                    intent.putExtra("appkey",info.getAppkey());
                    // Needed because context is any Context, not necessarily an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the swiped-open row at this position before the listener is told.
                    closeItem(position);
                    if (contactDelListener!=null){
                        contactDelListener.delContact(info,position);
                    }
                }
            });

            //分割线
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.line.getLayoutParams();
            params.setMargins(dividerMargin, 0, 0, 0);

            // The last row's divider spans the full width; every other row's divider starts
            // dividerMargin from the left.
            if(position == getCount() - 1){
                params.setMargins(0,0,0,0);
            }else{
                params.setMargins(dividerMargin, 0, 0, 0);
            }

            holder.line.setLayoutParams(params);
            }

    }

    class ContactGroupHeaderHolder {
        ImageView icon;
        TextView  name;
        TextView  online;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ContactGroupHeaderHolder holder;
        if (convertView == null) {
            holder = new ContactGroupHeaderHolder();
            convertView = inflater.inflate(com.branoro.connect.R.layout.view_contact_group_header, null);
            holder.icon = (ImageView) convertView.findViewById(com.branoro.connect.R.id.group_icon);
            holder.name = (TextView) convertView.findViewById(com.branoro.connect.R.id.group_name);
            holder.online = (TextView) convertView.findViewById(com.branoro.connect.R.id.group_online);
            convertView.setTag(holder);
        } else {
            holder = (ContactGroupHeaderHolder) convertView.getTag();
        }

        ContactGroupInfo group =getItem(position);
        if (group != null) {
            // A group stored under this fixed name is shown with the localized mc_starred_contacts
            // string; other names show as they are.
            if(!TextUtils.isEmpty(group.getGroupName())&&TextUtils.equals(group.getGroupName(),"星标联系人")){
                holder.name.setText(context.getString(com.branoro.connect.R.string.mc_starred_contacts));
            }else{
                holder.name.setText( group.getGroupName());
            }
            // A count of 12 shows as "(12)".
            holder.online.setText("(" + String.valueOf(group.getGroupCount()) + ")");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the group name's index in sectionTitles, found by linear search; a name
        // not in the array maps to 0, the first group's id.
        for (int i = 0; i < sectionTitles.length; i++) {
            if (sectionTitles[i].equals(getItems().get(position).getGroupName())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An empty array maps every section to position 0.
        if (sectionPositions.length == 0) {
            return 0;

        }

        // Out-of-range indexes are clamped: with positions [0, 2, 3], section 7 becomes 2 and
        // returns 3.
        if (sectionIndex >= sectionPositions.length) {
            sectionIndex = sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start past position: with [0, 2, 3], position 1
        // gives 0, position 2 gives 1 and position 5 falls through to 2.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public void setItems(Collection<ContactGroupInfo> newItems) {
        super.setItems(newItems);
        // The arrays are rebuilt only for a non-empty list, since buildSectionPositions reads item
        // 0.
        if (getItems().size() > 0) {
            sectionTitles = buildSectionTitles();
            sectionPositions = buildSectionPositions();

        }

    }

    /**
     * Distinct group names in order of first appearance. Items A, B, A give [A, B] here but [0, 1,
     * 2] from buildSectionPositions, so the two arrays line up only when each group's items are
     * adjacent.
     */
    private String[] buildSectionTitles() {
        List<String> titles = new ArrayList<>();
        for (ContactGroupInfo info: getItems()) {
            if (!titles.contains(info.getGroupName())) {
                titles.add(info.getGroupName());
            }
        }
        return titles.toArray(new String[titles.size()]);
    }

    /**
     * Each change of name between consecutive items adds the index of the item where it changes.
     * Names A, A, B, C give [0, 2, 3].
     */
    private Integer[] buildSectionPositions() {
        List<Integer> positions = new ArrayList<>();
        String sampleGroupName = getItems().get(0).getGroupName();
        positions.add(0);
        int position = 0;
        for (ContactGroupInfo info : getItems()) {
            if (!info.getGroupName().equals(sampleGroupName)) {
                sampleGroupName = info.getGroupName();
                positions.add(position);
            }
            position ++;
        }
        return positions.toArray(new Integer[positions.size()]);
    }


    /**
     * Kept in the row view's tag by generateView and read back by fillValues.
     */
    public class ContactGroupItemHolder  {
        ImageView iconView;
        TextView  nameView;
        TextView  subtitleView;
        public View container;
        TextView deleteView;
        View line;
    }

    public void setOnContactDelListener(OnContactDelListener listener) {
        contactDelListener = listener;
    }

    /**
     * Called after the row has been closed, with the item and its position at bind time.
     */
    public interface OnContactDelListener {
        void delContact(ContactGroupInfo groupInfo,int position);
    }
}

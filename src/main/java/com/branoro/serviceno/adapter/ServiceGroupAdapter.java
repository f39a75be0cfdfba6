/*
 * Swipeable list adapter for service accounts, grouped under sticky letter headers and optionally
 * narrowed by a title filter. setItems rebuilds two parallel arrays, the distinct section letters
 * and the first position of each section, and these back both SectionIndexer and the header ids.
 * When filter2 has set filteredList, getCount, getItem and getServiceInfo read from it instead of
 * the full list. Row clicks and delete taps reach a ServiceAction by decoding the row position
 * stored as a tag, and the last opened swipe row is kept so it can be closed.
 */
package com.branoro.serviceno.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.branoro.commonui.util.StringUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 服务号列表
 */
public class ServiceGroupAdapter extends ObjectListAdapter<ServiceInfo> implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Distinct section letters, in the order they first appear in the items.
     */
    String[] sections;
    /**
     * Index of the first item of each section, parallel to sections.
     */
    Integer[] sectionPositions;

    /**
     * Null means no filter; a non-null list, even an empty one, replaces the full list for
     * counting and lookup.
     */
    private List<ServiceInfo> filteredList = null;
    private ServiceAction action;
    private SwipeLayout openedLayout;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The position comes back from the string tag set in fillValues.
            int position = Integer.parseInt(v.getTag().toString());
            if (id == R.id.del_tv) {
                ServiceInfo info = getServiceInfo(position);
                if (info != null && action != null) {
                    action.onDel(info);
                }
            } else if (id == R.id.container) {
                ServiceInfo info = getServiceInfo(position);
                // Here the item is passed on even when null; only the action is checked.
                if (action != null) {
                    action.onClick(info);
                }
            }

        }
    };

    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {
        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            // Keeps the layout reported through onOpen so that closeOpenedLayout can close it later.
            openedLayout = swipeLayout;
        }

        @Override
        public void onStartClose(SwipeLayout swipeLayout) {
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int dx, int dy) {
        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float xVel, float yVel) {
        }
    };

    static class ItemViewHolder {
        SwipeLayout swipeLayout;
        ImageView icon;
        TextView name;
        TextView summary;
        TextView count;
        TextView delTv;
        View container;
    }

    static class HeaderViewHolder {
        TextView label;
    }

    /**
     * Routed through getServiceInfo so that positions refer to the filtered list when one is set.
     */
    @Override
    public ServiceInfo getItem(int position) {
        return getServiceInfo(position);
    }

    public void setAction(ServiceAction action) {
        this.action = action;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with no parent; fillValues later reads the ItemViewHolder stored as the tag.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_list_item_swipe, null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.swipeLayout = (SwipeLayout) rootView.findViewById(R.id.swipe);
        holder.icon = (ImageView) rootView.findViewById(R.id.icon_iv);
        holder.name = (TextView) rootView.findViewById(R.id.name_tv);
        holder.summary = (TextView) rootView.findViewById(R.id.summary_tv);
        holder.count = (TextView) rootView.findViewById(R.id.count_tv);
        holder.delTv = (TextView) rootView.findViewById(R.id.del_tv);
        holder.container = rootView.findViewById(R.id.container);
        rootView.setTag(holder);
        return rootView;
    }

    @Override
    public void fillValues(int position, View convertView) {
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        ServiceInfo item = getServiceInfo(position);
        if (item != null) {
            holder.name.setText(item.getTitle());
            holder.summary.setText(item.getSummary());
            Glide.with(convertView.getContext()).load(item.getIcon())
                    .placeholder(R.drawable.appicon)
                    .bitmapTransform(new CropCircleTransformation(convertView.getContext()))
                    .dontAnimate()
                    .into(holder.icon);
        }
        // Positions are stored as strings because the click listener reads them back with
        // Integer.parseInt.
        holder.delTv.setTag(String.valueOf(position));
        holder.delTv.setOnClickListener(clickListener);
        holder.container.setTag(String.valueOf(position));
        holder.container.setOnClickListener(clickListener);
        // Removing the listener first keeps a recycled row from gaining a second copy of the same
        // swipe listener.
        holder.swipeLayout.removeSwipeListener(swipeListener);
        holder.swipeLayout.addSwipeListener(swipeListener);
    }

    @Override
    public void setItems(Collection<ServiceInfo> newData) {
        super.setItems(newData);
        // With an empty list, the section arrays keep whatever they held before.
        if (getItems().size() > 0) {
            sections = buildSectionLetters();
            sectionPositions = buildSectionPositions();
        }
    }

    private String[] buildSectionLetters() {
        ArrayList<String> letters = new ArrayList<String>();
        for (ServiceInfo info : getItems()) {
            String letter = StringUtil.getLetter(info.getLetter());
            // Later repeats of a letter are ignored, so these letters line up with
            // buildSectionPositions only when the items are already grouped by letter; for A, B, A
            // the letters are [A, B] but the positions are [0, 1, 2].
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        String[] letterStrings = new String[letters.size()];
        letterStrings = letters.toArray(letterStrings);
        return letterStrings;
    }

    // position of the first item of each section
    private Integer[] buildSectionPositions() {
        ArrayList<Integer> sections = new ArrayList<Integer>();
        // The first item always opens a section at position 0; this reads get(0), so it relies on
        // the non-empty check in setItems.
        String curSection = StringUtil.getLetter(getItems().get(0).getLetter());
        sections.add(0);
        int position = 0;
        for (ServiceInfo info : getItems()) {
            String section = StringUtil.getLetter(info.getLetter());
            // Example: letters A, A, B, C, C give positions [0, 2, 3].
            if (!section.equals(curSection)) {
                curSection = section;
                sections.add(position);
            }
            position++;
        }
        Integer[] sectionsArray = new Integer[sections.size()];
        sectionsArray = sections.toArray(sectionsArray);
        return sectionsArray;
    }


    // for SectionIndexer

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with positions [0, 2, 3], section 7 gives 3 and
        // section -1 gives 0.
        if (sectionPositions.length == 0) {
            return 0;
        }
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.length; i++) {
            // Returns the section before the first one that starts past position: with [0, 2, 3],
            // position 1 gives 0, and position 4 falls through to 2.
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }


    // for StickyListHeadersAdapter

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_list_item_header, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        ServiceInfo info = getServiceInfo(position);
        if (info != null) {
            holder.label.setText(StringUtil.getLetter(info.getLetter()));
        } else {
            holder.label.setText("#");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long index = 0L;
        // The sticky list groups rows by equal ids, so rows sharing a letter share a header; a
        // letter not found in sections falls into header 0.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(StringUtil.getLetter(getServiceInfo(position).getLetter()))) {
                index = i;
                break;
            }
        }
        return index;
    }


    // filter

    /**
     * 过滤项目列表
     *
     * @param text 过滤文字信息
     */
    public void filter2(final String text) {
        // An empty text clears the filter and shows the full list again.
        if (TextUtils.isEmpty(text)) {
            filteredList = null;
            notifyDataSetChanged();
            return;
        }
        // Filtering always scans the full items, not the previous result, and title matching is
        // case-sensitive; with no scheduler set, the chain runs and updates filteredList before
        // filter2 returns.
        Observable.fromIterable(items).filter(new Predicate<ServiceInfo>() {
            @Override
            public boolean test(ServiceInfo item) throws Exception {
                return item.getTitle() != null && item.getTitle().contains(text);
            }
        }).toList().subscribe(new Consumer<List<ServiceInfo>>() {
            @Override
            public void accept(List<ServiceInfo> summaries) throws Exception {
                filteredList = summaries;
                notifyDataSetChanged();
            }
        });
    }


    public void closeOpenedLayout() {
        // Only the layout last reported as opened is closed; rows opened earlier are not tracked.
        if (openedLayout != null) {
            openedLayout.close();
        }
    }

    @Override
    public int getCount() {
        return filteredList != null ? filteredList.size() : super.getCount();
    }

    public ServiceInfo getServiceInfo(int position) {
        // A position inside the filtered list reads from it; any other position, such as 3 when
        // two items matched, falls back to the full list at that index.
        return filteredList != null && filteredList.size() > position ? filteredList.get(position) : super.getItem(position);
    }


    /**
     * Callbacks the owner sets through setAction to handle delete taps and row clicks.
     */
    public interface ServiceAction {
        void onDel(ServiceInfo info);

        void onClick(ServiceInfo info);
    }
}

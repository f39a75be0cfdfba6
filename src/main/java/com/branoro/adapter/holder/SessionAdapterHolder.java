/*
 * Caches the many views of a session list row, including the icon, title, emoji-capable subtitle,
 * date, unread count, mute icon, swipe layout and background. The lookups happen once in the
 * constructor. Because holders are recycled, resetViews clears the text fields and restores the
 * default head image before a binder fills the row for a new item. An id missing from the inflated
 * layout leaves its field null, which is why resetViews checks each view before touching it.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.branoro.connect.R;
import com.branoro.widget.RoundNumber;
import com.rockerhieu.emojicon.EmojiconTextView;

public class SessionAdapterHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public EmojiconTextView subtitleView;
    public TextView dateView;
    public TextView uninstallIcon;
    public TextView stickyTopView;
    public TextView remarkView;
    public RoundNumber timesView;
    public ImageView muteIcon;
    public View rightLayout;
    public View newMsgView;
    public View dividerView;
    public SwipeLayout swipeLayout;
    public View contentView;
    public View backgroundView;
    /**
     * Neither the constructor nor resetViews touches this field, so it keeps any value left from
     * the item this holder showed before.
     */
    public String draft;

    public SessionAdapterHolder(final View itemView) {
        super(itemView);
        // Keeps the root in its own field as well as in the inherited itemView, so both names
        // point at the same view.
        rootView = itemView;
        iconView = (ImageView) itemView.findViewById(R.id.message_item_icon);
        titleView = (TextView) itemView.findViewById(R.id.message_item_title);
        subtitleView = (EmojiconTextView) itemView.findViewById(R.id.message_item_subtitle);
        dateView = (TextView) itemView.findViewById(R.id.message_item_date);
        uninstallIcon = (TextView) itemView.findViewById(R.id.uninstall_iv);
        stickyTopView = (TextView) itemView.findViewById(R.id.sticky_top);
        // Remark and swipe ids come from com.branoro.wrap.R, and the rest from com.branoro.connect.R.
        remarkView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.remark_tv);
        timesView = (RoundNumber) itemView.findViewById(R.id.message_item_times);
        muteIcon = (ImageView) itemView.findViewById(R.id.message_item_mute);
        newMsgView = itemView.findViewById(R.id.session_has_new_msg);
        rightLayout = itemView.findViewById(R.id.message_item_right_ll);
        // The swipe layout id comes from com.branoro.wrap.R like the remark id. A binder reaches
        // the row's contents through contentView and backgroundView.
        swipeLayout = (SwipeLayout) itemView.findViewById(com.branoro.wrap.R.id.swipe);
        contentView = itemView.findViewById(R.id.item_content);
        backgroundView = itemView.findViewById(R.id.item_bg);
        dividerView = itemView.findViewById(R.id.div);
    }

    /**
     * Blanks the subtitle, title and date and sets the icon back to mc_default_head, so a recycled
     * row does not flash the previous item's data. It leaves the count, mute icon, remark, sticky
     * marker and draft as they are, and each view is skipped if its lookup returned null.
     */
    public void resetViews() {
        if(subtitleView != null)
            subtitleView.setText("");
        if(iconView != null) {
            iconView.setImageResource(R.drawable.mc_default_head);
        }
        if(titleView != null) {
            titleView.setText("");
        }
        if(dateView != null) {
            dateView.setText("");
        }
    }
}

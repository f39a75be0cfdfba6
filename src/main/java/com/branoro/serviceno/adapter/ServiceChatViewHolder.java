/*
 * Holds the views of one service chat row and decides whether its link section and unread marker
 * show. bind first treats a message as a web link based on its jump URL, then lets the message's
 * own open type override that. It shows the link views only for web links, and the unread marker
 * only for unread web links. Views missing from a given layout are skipped, because each
 * visibility change checks for null.
 */
package com.branoro.serviceno.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.widget.LinearListView;

public class ServiceChatViewHolder extends RecyclerView.ViewHolder {
    TextView messageText;
    TextView timeText;
    ImageView headImage;
    View newsLayout;
    TextView titleText;
    ImageView coverImage;
    TextView summaryText;
    LinearListView multListView;
    ImageView chatImage;
    View divUrl;
    View linkUrl;
    TextView readDetailText;
    View unreadView;

    /**
     * findViewById returns null for ids absent from this row's layout, so any of these fields may
     * be null.
     */
    public ServiceChatViewHolder(View v) {
        super(v);
        messageText = (TextView) v.findViewById(R.id.message_emoji);
        timeText = (TextView) v.findViewById(R.id.date_time);
        headImage = (ImageView) v.findViewById(R.id.head_image);
        newsLayout = v.findViewById(R.id.news_layout);
        titleText = (TextView) v.findViewById(R.id.news_title_tv);
        coverImage = (ImageView) v.findViewById(R.id.news_face_iv);
        summaryText = (TextView) v.findViewById(R.id.news_intro_tv);
        multListView = (LinearListView) v.findViewById(R.id.mult_listview);
        chatImage = (ImageView) v.findViewById(R.id.iv_message_image);
        linkUrl = v.findViewById(R.id.link_url);
        divUrl = v.findViewById(R.id.div_url);
        readDetailText = (TextView) v.findViewById(R.id.link_detail_tv);
        unreadView = v.findViewById(R.id.unread);
    }

    public void bind(ServiceMessageInfo info, ServicePushInfo pushInfo) {
        // Without a message, push info or source type, all three optional views are hidden.
        if (info == null || pushInfo == null || TextUtils.isEmpty(pushInfo.getSourceType())) {
            if (divUrl != null) {
                divUrl.setVisibility(View.GONE);
            }
            if (linkUrl != null) {
                linkUrl.setVisibility(View.GONE);
            }
            if (unreadView != null) {
                unreadView.setVisibility(View.GONE);
            }
            return;
        }
        boolean isWeb = false;
        String jumpUrl = info.getJumpUrl();
        if (!TextUtils.isEmpty(jumpUrl)) {
            // Example: a URL holding "openType=3" counts as web unless getOpenType says otherwise
            // below.
            if (jumpUrl.contains("openType=2") || jumpUrl.contains("openType=3")) {
                isWeb = true;
            }
        }
        // Open type 1, or 4 and above, forces non-web; 2 or 3 forces web; any other value, such as
        // 0, keeps what the URL gave.
        if (info.getOpenType() == 1) {
            isWeb = false;
        } else if (info.getOpenType() >= 4) {
            isWeb = false;
        } else if (info.getOpenType() == 2 || info.getOpenType() == 3) {
            isWeb = true;
        }
        if (divUrl != null) {
            divUrl.setVisibility(isWeb ? View.VISIBLE : View.GONE);
        }
        if (linkUrl != null) {
            linkUrl.setVisibility(isWeb ? View.VISIBLE : View.GONE);
        }
        if (unreadView != null) {
            // Read messages and non-web messages both hide the marker.
            if (!pushInfo.isRead() && isWeb) {
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
    }
}

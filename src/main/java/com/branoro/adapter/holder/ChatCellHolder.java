/*
 * Base holder for chat message rows. It caches the views that message layouts may share (head
 * image, time, read state, send state, progress and nick name) and offers setters that tolerate
 * null, so subclasses only add their own views. bindReadState is static and takes the TextView as
 * a separate argument, so it works with any read-state view. It either hides that view or shows
 * text chosen by setReadStateText. setReadStateText also sets or clears the click that opens
 * MessageReadStateActivity with the message id.
 */
package com.branoro.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.activity.MessageReadStateActivity;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.wrap.R;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class ChatCellHolder extends AnimateViewHolder {
    public TextView readStateView, dateTimeView;
    public TextView nickNameView;
    public ImageView headImage, stateView;
    public ProgressBar progressBar;

    /**
     * Any of these ids may be missing from a given message layout. The field then stays null,
     * which is why each setter below checks for null first.
     */
    public ChatCellHolder(View itemView) {
        super(itemView);
        headImage = (ImageView) itemView.findViewById(R.id.head_image);
        dateTimeView = (TextView) itemView.findViewById(R.id.date_time);
        readStateView = (TextView) itemView.findViewById(com.branoro.connect.R.id.message_read_state);
        stateView = (ImageView) itemView.findViewById(com.branoro.connect.R.id.message_state);
        progressBar = (ProgressBar) itemView.findViewById(com.branoro.connect.R.id.message_progress);
        nickNameView = (TextView) itemView.findViewById(com.branoro.connect.R.id.nick_name);
    }

    /**
     * A null or empty name hides the view with GONE, so rows without a sender name take no space.
     */
    public void setNickName(String displayName) {
        if (nickNameView != null) {
            if (!TextUtils.isEmpty(displayName)) {
                nickNameView.setVisibility(View.VISIBLE);
                nickNameView.setText(displayName);
            } else {
                nickNameView.setVisibility(View.GONE);
            }
        }
    }
    public void setProgressVisible(boolean visible){
        if(progressBar!=null){
            if(visible)
            progressBar.setVisibility(View.VISIBLE);
            else
            progressBar.setVisibility(View.GONE);
        }
    }
    public void setReadStateVisible(boolean visible){
        if(readStateView!=null){
            if(visible)
                readStateView.setVisibility(View.VISIBLE);
            else
                readStateView.setVisibility(View.GONE);
        }
    }
    public void setStateVisible(boolean visible){
        if(stateView!=null){
            if(visible)
                stateView.setVisibility(View.VISIBLE);
            else
                stateView.setVisibility(View.GONE);
        }
    }
    /**
     * 绑定消息已读状态
     *
     * @param message
     * @param readStateView
     */
    public static void bindReadState(final IMMessage message, TextView readStateView) {
        // Returns early for layouts that have no read-state view.
        if (readStateView == null) {
            return;
        }
        // The checks run in order, and the first match hides the view: PC messages, delivery state
        // 1 or 2, bulletins received from others, and messages whose @ list is empty or "[]". Only
        // a message that passes all four shows read text.
        if (message.isPcMessage()) {
            readStateView.setVisibility(View.GONE);
        } else if (message.getMsgDeliveryState() == 2 || message.getMsgDeliveryState() == 1) {
            readStateView.setVisibility(View.GONE);
        } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN
                && !message.isSender()) {
            //公告消息
            readStateView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(message.getAtIds())
                || "[]".equals(message.getAtIds())) {
            //@人列表为空
            readStateView.setVisibility(View.GONE);
        } else {
            // Both lists are split on commas. For example, atIds "u1,u2,u3" with readIds "u1"
            // gives totalNum 3, readNum 1 and unReadNum 2. An empty readIds counts as 0 read.
            int readNum = 0;
            if (!TextUtils.isEmpty(message.getReadIds())) {
                readNum = message.getReadIds().split(",").length;
            }
            //@人列表不可能为空
            int totalNum = message.getAtIds().split(",").length;
            // Can be negative when readIds has more entries than atIds. setReadStateText then
            // shows error_read for several targets, or has_read for a single target.
            int unReadNum = totalNum - readNum;
            setReadStateText(readStateView, unReadNum,message.getMid(),totalNum);
            readStateView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * With one @ target it shows only unread or read and clears any click listener. With several it
     * shows a count, all read or error text, and a click opens MessageReadStateActivity.
     */
    private static void setReadStateText(TextView readStateView, int unReadNum,final String msgId,final int totalNum) {
        final Context context = readStateView.getContext();
        if (totalNum == 1) {
            //@1人
            readStateView.setOnClickListener(null);
            if (unReadNum > 0) {
                //未阅读
                readStateView.setText(context.getString(com.branoro.connect.R.string.msg_unread));
            } else {
                //已读
                readStateView.setText(context.getString(com.branoro.connect.R.string.has_read));
            }
        } else {
            //@多人
            String tips;
            if (unReadNum > 0) {
                //有人未读
                tips = String.format(context.getString(com.branoro.connect.R.string.unread_count), unReadNum);
            } else if (unReadNum == 0) {
                tips = context.getString(com.branoro.connect.R.string.all_read);
            } else {
                tips = context.getString(com.branoro.connect.R.string.error_read);
            }
            readStateView.setText(tips);
            // The listener captures context and msgId, and a new one replaces the old one each
            // time a multi-target message is bound.
            readStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MessageReadStateActivity.class);
                    intent.putExtra("msgId",msgId);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void animateRemoveImpl(ViewPropertyAnimatorListener holder) {

    }

    @Override
    public void animateAddImpl(ViewPropertyAnimatorListener holder) {

    }

    @Override
    public void preAnimateRemoveImpl() {
        super.preAnimateRemoveImpl();
    }

    @Override
    public void preAnimateAddImpl() {
        super.preAnimateAddImpl();
    }
}

/*
 * Caches the views of one comment row so a RecyclerView adapter can fill them without repeated
 * lookups: the time, the emoji-capable comment text, the name and the head image. The ids come
 * from three R classes, and findViewById yields null for any id the inflated layout lacks.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class AppCommentHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public EmojiconTextView commentView;
    public TextView nameView;
    public ImageView headImageView;
    public AppCommentHolder(View itemView) {
        super(itemView);
        timeView = (TextView) itemView.findViewById(R.id.time);
        commentView = (EmojiconTextView) itemView.findViewById(com.branoro.connect.R.id.comment);
        nameView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name);
        headImageView = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.head_image);
    }
}

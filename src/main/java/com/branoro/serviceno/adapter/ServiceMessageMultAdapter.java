/*
 * Adapter for the entries of one multi-article push shown inside a LinearListView. The first entry
 * is a title card with a large image, the last is a footer, and those between are list items with
 * a small image. getView inflates each row once by type, keeps its image and title views in a tag
 * holder, and rebinds the image and title when a row is reused.
 */
package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMessageInfo;

public class ServiceMessageMultAdapter extends McBaseAdapter<ServiceMessageInfo>  {

    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    /**
     * Height of the title image, half the display width; a 1080px screen gives 540.
     */
    int imageWidth;

    public ServiceMessageMultAdapter(Context context) {
        imageWidth = ScreenUtil.getDisplayWidth(context)/2;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three VIEW_TYPE constants so recycled rows come back with the right
        // layout.
        return 3;
    }

    /**
     * Position 0 is checked first, so a single entry is only a title with no footer; with two
     * entries there is a title and a footer and no list items.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return VIEW_TYPE_TITLE;
        }else if( position == getCount() - 1){
            return VIEW_TYPE_FOOTER;
        }else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MultViewHolder holder;
        if (convertView == null) {
            holder = new MultViewHolder();
            switch (type){
                case VIEW_TYPE_TITLE:
                    convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_title_item, null);
                    break;
                case VIEW_TYPE_ITEM:
                    convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_list_item, null);
                    break;
                default:
                    convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_footer_item, null);
                    break;
            }

            // All three layouts need mult_face_iv and mult_title_tv, because both views are used
            // for every type.
            holder.faceImage = (ImageView) convertView.findViewById(R.id.mult_face_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.mult_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (MultViewHolder) convertView.getTag();
        }

        ServiceMessageInfo info = getItem(position);
        // A null entry leaves a reused row showing its previous content.
        if(info != null){
            switch (type){
                case VIEW_TYPE_TITLE:
                    // Replacing the params assumes the image's parent is a RelativeLayout; the
                    // image spans the full width and is imageWidth tall.
                    holder.faceImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth));
                    Glide.with(CommonApplication.getAppContext())
                            .load(info.getImgurlB())
                            .placeholder(R.drawable.ic_picture)
                            .dontAnimate()
                            .into(holder.faceImage);
                    break;
                // List items and the footer both load the small image URL.
                default:
                    Glide.with(CommonApplication.getAppContext())
                            .load(info.getImgurlS())
                            .placeholder(R.drawable.ic_picture)
                            .dontAnimate()
                            .into(holder.faceImage);
                    break;
            }
            holder.titleView.setText(info.getTitle());
        }
        return convertView;
    }

    static class MultViewHolder{
        ImageView faceImage;
        TextView titleView;
    }
}

/*
 * Binds gallery album entries (GalleryTypeInfo) to list rows that show a thumbnail, the album
 * name, a formatted count and a check box for the selected album. Callers may supply a map from
 * image id to local file path through setLocalPaths, and the chosen album through setSelectedItem.
 * getView reads both on every bind, so a change takes effect on the next redraw. Child views are
 * found once per inflated row and reused through a holder kept in the view tag.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.model.GalleryTypeInfo;

import java.io.File;
import java.util.HashMap;

public class GalleryTypeAdapter extends McBaseAdapter<GalleryTypeInfo> {


    LayoutInflater inflater;
    Context context;
    String countFormat;
    /**
     * Compared by reference in getView, so only this exact instance is shown checked; an equal but
     * distinct object, or a null value, leaves every box unchecked.
     */
    private GalleryTypeInfo selectedItem;
    /**
     * Keys are image ids cast to int; a non-empty value replaces the model's own data path as the
     * thumbnail source. May stay null, in which case the model path is always used.
     */
    private HashMap<Integer, String> localPaths;

    public GalleryTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        countFormat = context.getString(R.string.gallery_count);
    }

    public void setLocalPaths(HashMap<Integer, String> localPaths) {
        this.localPaths = localPaths;
    }

    public void setSelectedItem(GalleryTypeInfo selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are inflated and looked up only when no recycled row is passed in; otherwise the
        // holder stored in the tag is reused.
        GalleryItemViewHolder viewHodler = null;
        if (convertView == null) {
            viewHodler = new GalleryItemViewHolder();
            convertView = inflater.inflate(R.layout.view_chat_gallery_type_item, parent, false);
            viewHodler.icon = (ImageView) convertView.findViewById(com.branoro.R.id.icon);
            viewHodler.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name);
            viewHodler.count = (TextView) convertView.findViewById(com.branoro.wrap.R.id.count);
            viewHodler.check = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (GalleryItemViewHolder) convertView.getTag();
        }

        GalleryTypeInfo model = getItem(position);

        if (null != model) {
            String path = model.getData();
            // The local path wins only when the map exists and holds a non-empty string for this
            // id; for example, id 12 mapped to "" keeps model.getData().
            if (null != localPaths && !TextUtils.isEmpty(localPaths.get((int) model.getImageId()))) {
                path = localPaths.get((int) model.getImageId());
            }
            File file = new File(path);
            Glide.with(viewHodler.icon.getContext())
                    .load(file)
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                    .error(R.drawable.chat_image_download_failed)
                    .fitCenter().dontAnimate().into(viewHodler.icon);
            viewHodler.name.setText(model.getBucketDisplayName());
            // countFormat is a string resource whose format specifier is filled with the album's
            // item count.
            viewHodler.count.setText(String.format(countFormat, model.getCount()));
            viewHodler.check.setChecked(selectedItem != null && selectedItem == model);
        }

        return convertView;
    }

    static class GalleryItemViewHolder {
        ImageView icon;
        TextView name, count;
        CheckBox check;
    }

}

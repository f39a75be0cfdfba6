/*
 * Shows one head image per string item in rows inflated from the attend-person item layout. The
 * looked-up views are kept in a holder stored as the row's tag, so recycled rows skip the lookups.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;

public class PersonImgAdapter extends ListBaseAdapter<String> {

    Context context;
    LayoutInflater inflater;
    CommonApplication app;

    public PersonImgAdapter(Context context) {
        this.context = context;
        // Application used to load head images; the context's application must be a
        // CommonApplication, or this cast throws ClassCastException.
        app = (CommonApplication) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonImgHolder holder;
        if (convertView == null) {
            holder = new PersonImgHolder();
            convertView = inflater.inflate(R.layout.view_attend_person_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder from its tag, which only this adapter sets, so
            // every row passed in must come from this adapter.
            holder = (PersonImgHolder) convertView.getTag();
        }
        String iconImg = getItem(position);
        // A null icon clears the recycled row's previous image.
        if (iconImg != null) {
            app.loadHeadImage(holder.iconView, iconImg, "");
        } else {
            holder.iconView.setImageDrawable(null);
        }
        return convertView;
    }

    static final class PersonImgHolder {
        TextView nameView;
        ImageView iconView;
    }

}

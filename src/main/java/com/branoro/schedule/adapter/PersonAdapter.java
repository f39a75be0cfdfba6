/*
 * Fills list rows with a person's head image, name and position name. Recycled rows reuse a holder
 * kept in the row's tag, so the three child views are looked up only when a row is first inflated.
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
import com.branoro.schedule.rest.result.PersonResult;

public class PersonAdapter extends ListBaseAdapter<PersonResult> {

    Context context;
    LayoutInflater inflater;
    CommonApplication app;
    public PersonAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        app = (CommonApplication)context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonItemHolder holder;
        // A new row is inflated and its views cached in the tag; a recycled row takes its holder
        // back from the tag, so each row view passed in must have been built by this adapter.
        if(convertView == null){
            holder = new PersonItemHolder();
            convertView = inflater.inflate(R.layout.person_item,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.positionView = (TextView) convertView.findViewById(R.id.position_name_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
            convertView.setTag(holder);
        }else{
            holder = (PersonItemHolder) convertView.getTag();
        }
        PersonResult person = getItem(position);
        // A null item leaves a recycled row showing whatever it last displayed.
        if(person != null){
            app.loadHeadImage(holder.iconView,person.getIcon(),"");
            holder.nameView.setText(person.getName());
            holder.positionView.setText(person.getPositionName());
        }
        return convertView;
    }

    static final class PersonItemHolder {
        TextView nameView;
        TextView positionView;
        ImageView iconView;
    }
}

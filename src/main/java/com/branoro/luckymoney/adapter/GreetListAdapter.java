/*
 * Lists greeting entries, each row showing a GreetItem's type and name text. A row is inflated
 * once and its two text views are cached in a GreetViewHolder stored as the row's tag, so later
 * calls only rebind the text.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.GreetItem;

public class GreetListAdapter extends ListDataAdapter<GreetItem>{

    Context appContext;
    LayoutInflater inflater;
    
    public GreetListAdapter(Context context){
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(appContext);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GreetViewHolder holder = null;
        // A holder is built only for a fresh view. A recycled view already carries one as its tag,
        // which the else branch reads back.
        if(convertView == null){
            holder = new GreetViewHolder();
           convertView = inflater.inflate(R.layout.view_lm_greet_list_item, null);
           holder.typeView = (TextView) convertView.findViewById(R.id.lm_greet_type);
           holder.nameView = (TextView) convertView.findViewById(R.id.lm_greet_name);
            convertView.setTag(holder);
        }else{
            holder = (GreetViewHolder) convertView.getTag();
        }
        
        GreetItem item = getItem(position);
        // A null item, returned for an out-of-range position, leaves the row's previous text in
        // place.
        if(item != null){
            holder.typeView.setText(item.getType());
            holder.nameView.setText(item.getName());
        }
        return convertView;
    }

    class GreetViewHolder{
        TextView typeView;
        TextView nameView;
    }
}

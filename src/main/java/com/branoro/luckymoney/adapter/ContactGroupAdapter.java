/*
 * Feeds a grid of users to choose from. Each cell shows a user's display name and head image, and
 * shows a mark when that user is in the selected list inherited from ListDataAdapter. Cells are
 * reused through a ViewHolder kept as the view's tag. getSelectedUsers exposes the same selected
 * list that getView consults, so marks change only when the grid redraws its cells.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.luckymoney.R;

public class ContactGroupAdapter extends ListDataAdapter<UserInfo>{

    Context appContext;
    CommonApplication commonApp;
    LayoutInflater inflater;
    
    public ContactGroupAdapter(Context context) {
        this.appContext = context.getApplicationContext();
        this.commonApp = (CommonApplication) context.getApplicationContext();
        this.inflater = LayoutInflater.from(appContext);
    }

    /**
     * Returns the inherited selected list object itself, so adding or removing users through it
     * changes which cells getView marks.
     */
    public java.util.List<UserInfo> getSelectedUsers() {
        return getSelectedItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView!=null){
            viewHolder = (ViewHolder) convertView.getTag();
        }else{
            // Passing the parent with attachToRoot false applies the layout's own layout params
            // against the grid without attaching the cell; the grid attaches the returned view
            // itself.
            convertView =   inflater.inflate(R.layout.view_lm_choosecontacts_griditem, parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        
        UserInfo user  = getItem(position);
        // getItem returns null for an out-of-range position, and then the recycled cell keeps
        // whatever it showed before.
        if(user != null){
            String nickName = user.getCn();
            if(!TextUtils.isEmpty(nickName)){
                viewHolder.lm_contacts_griditem_name.setText(nickName);
            }else{
                // The name is cleared explicitly because a recycled cell would otherwise keep the
                // previous user's name.
                viewHolder.lm_contacts_griditem_name.setText("");
            }
            commonApp.loadHeadImage(viewHolder.lm_contacts_griditem_img,user.getUid(),"");
            // contains uses UserInfo equality, so the mark shows only when a selected entry equals
            // this user; GONE removes the mark's space otherwise.
            viewHolder.lm_contacts_griditem_select.setVisibility(getSelectedItems().contains(user) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
    
    class ViewHolder{
        @BindView(R.id.lm_contacts_griditem_img)
        ImageView lm_contacts_griditem_img;
        @BindView(R.id.lm_contacts_griditem_select)
        ImageView lm_contacts_griditem_select;
        @BindView(R.id.lm_contacts_griditem_name)
        TextView lm_contacts_griditem_name;
        public ViewHolder(View view){
            ButterKnife.bind(this,view);
        }
        
    }

}

/*
 * A RecyclerView adapter that shows EventDetail entries as person rows. Each row has a head image,
 * the subject as name, the label as remark, and an action area with a delete control revealed by
 * swiping. SwipeCallback lets a row slide toward the start edge only, and only as far as its
 * action area is wide; the swipe itself never removes data. Delete taps and row taps go to the
 * registered listeners. removeUser drops an entry and animates only that row.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.bean.EventDetail;
import com.branoro.schedule.widget.itemtouch.Extension;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {

    private CommonApplication application;
    private Context context;
    /**
     * Starts as an empty list, so the adapter shows no rows before setUsers. setUsers then keeps
     * the caller's list itself, not a copy.
     */
    private List<EventDetail> users;

    private OnDeleteListener deleteListener;
    private OnItemClickListener itemClickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((UserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    public UserAdapter(Context context){
        this.context = context;
        // The application object must be a CommonApplication, because head images are loaded
        // through it.
        application = (CommonApplication) context.getApplicationContext();
        users = new ArrayList<EventDetail>();
    }

    public UserViewHolder createUserHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_user_with_delete, parent, false));
    }

    public void bindViewHolder(final UserViewHolder holder, int position) {
        final EventDetail user = users.get(position);
        holder.name.setText(user.getSubject());
        holder.remark.setText(user.getLabel());
        // The head image is loaded from the entry's ext value.
        application.loadHeadImage(holder.image, user.getExt(), null);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteListener != null){
                    // The index passed is the holder's position at click time, which is the index
                    // removeUser expects.
                    deleteListener.onDelete(holder.getAdapterPosition(), user);
                }
            }
        });
        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    // Taps on the foreground container report only the entry and no position.
                    itemClickListener.onItemClick(user);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public void setUsers(List<EventDetail> users){
        // A null list is ignored and the current rows stay as they are.
        if(users != null){
            this.users = users;
            notifyDataSetChanged();
        }
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void removeUser(int position) {
        // position must be a valid index, or List.remove throws. notifyItemRemoved then animates
        // just that row instead of redrawing the list.
        users.remove(position);
        notifyItemRemoved(position);
    }




    /**
     * The Extension interface lets the swipe helper ask how far this row may open.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder implements Extension {

        public ImageView image;
        public TextView name;
        public TextView remark;
        public View delete;
        public View viewContainer;
        public View actionContainer;

        public UserViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            remark = (TextView) itemView.findViewById(R.id.remark_tv);
            delete = itemView.findViewById(R.id.delete);
            actionContainer = itemView.findViewById(R.id.action_container);
            viewContainer = itemView.findViewById(R.id.view_container);
        }

        @Override
        public float getActionWidth() {
            // This is the action container's current width, which is zero until the row has been
            // laid out.
            return actionContainer.getWidth();
        }
    }

    public static class SwipeCallback extends ItemTouchHelperExtension.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // swipe only, toward the start edge
            return makeMovementFlags(0, ItemTouchHelperExtension.START);
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dragging is disabled, so rows are never reordered.
            return false;
        }

        /**
         * Nothing happens when a swipe completes; entries are removed only through the delete
         * listener.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The cast holds only while this callback is attached to a RecyclerView fed by
            // UserAdapter, which creates only UserViewHolder rows.
            UserViewHolder holder = ((UserViewHolder) viewHolder);
            // never slide further than the width of the action area
            if (dX < -holder.actionContainer.getWidth()) {
                dX = -holder.actionContainer.getWidth();
            }
            // Only the foreground container moves; super is not called, so this translation is all
            // that is drawn. For example, an action width of 200 and a dX of -350 give -200. A
            // positive dX is passed through unchanged.
            holder.viewContainer.setTranslationX(dX);
        }

    }

    public interface OnDeleteListener {
        void onDelete(int index, EventDetail user);
    }

    public interface OnItemClickListener {
        void onItemClick(EventDetail user);
    }

}

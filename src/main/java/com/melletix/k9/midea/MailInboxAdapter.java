/*
 * Binds a list of Mail objects to swipeable list rows through the swipe library's
 * generateView/fillValues split. generateView inflates a row and caches its child views in a
 * ViewHolder tag, and fillValues fills that holder for a position each time the row is shown. Each
 * row's swipe menu offers delete, read/unread and red-flag toggles. These call the shared
 * MessagingController with the message's account, folder id, uid or id, then update the local data
 * and call notifyDataSetChanged so the row redraws. Edit mode turns swiping off.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.melletix.k9.Account;
import com.melletix.k9.R;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mailstore.LocalFolder;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.mailstore.LocalStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MailInboxAdapter extends BaseSwipeAdapter{
    /**
     * This is the caller's list, not a copy. Delete removes items from it in place, and getList
     * hands back the same instance.
     */
    private ArrayList<Mail> mList;
    private final MessagingController mController;
    private Context mContext;
    private LayoutInflater mInflater;
    private MailEvent.FolderType mFolderType;
    private String mFolderName;
    /**
     * Read only in fillValues, so rows already on screen pick up a change only after the list is
     * refreshed.
     */
    private boolean isEidtMode = false;

    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mDateFormat1;
    private SimpleDateFormat mDateFormat2;

    public MailInboxAdapter(Context context,ArrayList<Mail> list) {
        mController = MessagingController.getInstance(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList=list;

        mDateFormat = new SimpleDateFormat("MM月dd日");
        mDateFormat1 = new SimpleDateFormat("yyyyMMdd");
        mDateFormat2 = new SimpleDateFormat("HH:mm");
    }

    public void setFolderType(MailEvent.FolderType type) {
        mFolderType = type;
    }

    public void setFolderName(String name) {
        mFolderName = name;
    }

    public void setEditMode(boolean isEdit) {
        isEidtMode = isEdit;
    }

    public ArrayList<Mail> getList(){
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes when an earlier item is
        // deleted.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which must exist in mail_item_inbox_list.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.mail_item_inbox_list, parent, false);
        // The holder is stored as the tag so that fillValues can reuse the found views instead of
        // calling findViewById on every bind.
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Mail item = (Mail) getItem(position);

        // Set on every bind because a recycled row may still carry the previous mode.
        holder.mSwipeLayout.setSwipeEnabled(!isEidtMode);
        holder.mAnnex.setVisibility(item.isHaveAnnex() ? View.VISIBLE : View.GONE);
        holder.mUnreadDot.setVisibility(item.isHaveRead() ? View.GONE : View.VISIBLE);
        holder.mRedMail.setVisibility(item.isRedMail() ? View.VISIBLE : View.GONE);

            // Display names are tried before mailbox addresses, so a sender with no display name
            // shows its address. For example, an empty senderDisplayName with fromDisplayName
            // "Ann" shows "Ann".
            if (!TextUtils.isEmpty(item.getSenderDisplayName()))
                holder.mSender.setText(item.getSenderDisplayName());
            else if (!TextUtils.isEmpty(item.getFromDisplayName()))
                holder.mSender.setText(item.getFromDisplayName());
            else if (!TextUtils.isEmpty(item.getSenderMailBox()))
                holder.mSender.setText(item.getSenderMailBox());
            else if (!TextUtils.isEmpty(item.getFromMailBox()))
                holder.mSender.setText(item.getFromMailBox());
            else
                holder.mSender.setText("");

        // The avatar is chosen from the text just set on mSender. A sender containing 公文 or
        // hradmin (case-sensitive) gets a fixed image. Any other sender gets an oval with its
        // first character, so "Ann" shows "A".
        if (holder.mSender.getText().toString().contains("公文")){
            holder.mFirstChar.setBackgroundResource(R.drawable.mail_icon_gongwen);
            holder.mFirstChar.setText("");
        }else if (holder.mSender.getText().toString().contains("hradmin")){
            holder.mFirstChar.setBackgroundResource(R.drawable.mail_icon_ehr);
            holder.mFirstChar.setText("");
        }else {
            holder.mFirstChar.setBackgroundResource(R.drawable.mail_oval_bg);
            // This guard keeps substring(0,1) from throwing when no sender text was found.
            if (holder.mSender.getText().toString().length() > 0){
                holder.mFirstChar.setText(holder.mSender.getText().toString().substring(0,1));
            } else {
                holder.mFirstChar.setText("");
            }
        }

        holder.mMailTheme.setText(item.getTitle());
        holder.mMailContent.setText(item.getPreview());
        holder.mSendDate.setText(item.getSendDate());

        // Both branches set a colour so that a recycled row does not keep the highlight of an
        // earlier selected item.
        if (item.isSelected()){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.mail_list_item_selected));
        }else {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        // Copied into finals so the click listeners can capture them. The listeners also capture
        // position and item from this bind.
        final String uid = item.getUid();
        final Account account = item.getAccount();
        final long folderId = item.getFolderId();
        final long id = item.getId();

        holder.mMarkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalFolder mailFolder = null;
                try {
                    // getFolderById wraps a MessagingException in a RuntimeException, which the
                    // second catch handles. On either failure the row stays in the list.
                    mailFolder = getFolderById(account,folderId);
                    LocalMessage message=mailFolder.getMessage(uid);
                    // The controller gets a null listener, and the row is removed from the list as
                    // soon as this call returns.
                    mController.deleteMessages(Collections.singletonList(message),null);
                    // isOpen and closeItem track swipe state by position, so the menu is closed
                    // before the item leaves the list.
                    if(isOpen(position)){
                        closeItem(position);
                    }
                    mList.remove(item);
                    notifyDataSetChanged();
                } catch (MessagingException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        });

        // The label names the action a tap will perform, which is the opposite of the current
        // state.
        holder.mMarkRead.setText(!item.isHaveRead() ? "标为\r\n已读" : "标为\r\n未读");
        holder.mMarkRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the new value, the negation of the current read state, and only then flips
                // the local copy. Swapping these steps would send the unchanged state.
                mController.setFlag(account, Collections.singletonList(id),
                        Flag.SEEN, !item.isHaveRead());
                if (isOpen(position)){
                    closeItem(position);
                }
                item.setHaveRead(!item.isHaveRead());
                notifyDataSetChanged();
            }
        });

        holder.mMarkRed.setText(item.isRedMail() ? "取消\r\n红旗" : "标为\r\n红旗");
        holder.mMarkRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same order as the read toggle. FLAGGED is set to the opposite
                // of isRedMail before the local flag flips, so an unflagged mail sends true and
                // then turns red.
                mController.setFlag(account, Collections.singletonList(id),
                        Flag.FLAGGED, !item.isRedMail());
                if (isOpen(position)){
                    closeItem(position);
                }
                item.setRedMail(!item.isRedMail());
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches a row's child views, looked up once in generateView. Any id missing from
     * mail_item_inbox_list leaves its field null.
     */
    static class ViewHolder {
        SwipeLayout mSwipeLayout;
        View mUnreadDot;
        TextView mSender;
        ImageView mAnnex;
        TextView mSendDate,mMailTheme,mMailContent;
        TextView mMarkRead,mMarkRed,mMarkDelete;
        ImageView mRedMail;
        TextView mFirstChar;
        public ViewHolder(View view) {
            mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            mFirstChar = (TextView) view.findViewById(R.id.text_sender_first_char);
            mUnreadDot = view.findViewById(R.id.view_unread_dot);
            mSender = (TextView) view.findViewById(R.id.text_sender);
            mAnnex = (ImageView) view.findViewById(R.id.img_annex);
            mSendDate = (TextView) view.findViewById(R.id.text_send_date);
            mMailTheme = (TextView) view.findViewById(R.id.text_mail_theme);
            mMailContent = (TextView) view.findViewById(R.id.text_mail_content);
            mMarkRead = (TextView) view.findViewById(R.id.text_mark_read);
            mMarkRed = (TextView) view.findViewById(R.id.text_mark_red);
            mMarkDelete = (TextView) view.findViewById(R.id.text_delete);
            mRedMail = (ImageView) view.findViewById(R.id.img_red_mail);
        }
    }

    /**
     * Opens the folder read-only, which is enough for the getMessage lookup in the delete handler.
     * A MessagingException from the store is rethrown unchecked.
     */
    private LocalFolder getFolderById(Account account, long folderid){
            try {
                LocalStore localStore = account.getLocalStore();
                LocalFolder localFolder = localStore.getFolderById(folderid);
                localFolder.open(LocalFolder.OPEN_MODE_RO);
                return localFolder;
            } catch (MessagingException e) {
                throw new RuntimeException(e);
            }
    }
}

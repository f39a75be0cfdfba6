/*
 * Shows a user's favorited chat messages in a RecyclerView and supports multi-selection while in
 * edit mode. getItemViewType maps each entry's message type and subtype to a view-type constant,
 * createHolder inflates the matching holder, and bindHolder fills it. Image, voice and rich-text
 * rows rebuild the stored IMMessage from the entry's JSON content with the shared Gson instance
 * and load it through Glide. The selectedIds set is keyed by entry id and is shared by row clicks,
 * toggleSelectAll, removeByIds and getSelectedMessages, so a row's check state survives recycling.
 * setEntities does not notify the view; appendEntities, removeByIds and toggleSelectAll do.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.branoro.adapter.holder.MyFavoriteHolder;
import com.branoro.adapter.holder.MyFavoriteImageHolder;
import com.branoro.adapter.holder.MyFavoriteOtherHolder;
import com.branoro.adapter.holder.MyFavoriteTxtHolder;
import com.branoro.adapter.holder.MyFavoriteVoiceHolder;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.IMMessageFetcher;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.rest.IMMessageJsonDeserializer;
import com.branoro.rest.result.MyFavoritesListResult;
import com.branoro.utils.FileUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.branoro.widget.MideaAudioView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyFavoriteAdapter extends RecyclerView.Adapter {

    /**
     * View-type constants returned by getItemViewType and consumed by createHolder. TYPE_TEXT and
     * TYPE_RICH_TEXT share one layout, so bindHolder recomputes the view type to tell them apart.
     * The values must stay distinct.
     */
    private static final int TYPE_TEXT = 0; // 文本
    private static final int TYPE_IMAGE = 1; // 图片
    private static final int TYPE_VOICE = 2; // 语音
    private static final int TYPE_RICH_TEXT = 3; // 图文消息
    private static final int TYPE_OTHER = 4; // 其它

    /**
     * Registers IMMessageJsonDeserializer so an entry's JSON content can be rebuilt as an
     * IMMessage. parseElement uses the same instance to decode element bodies.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer()).create();
    private SidManager sidManager = MIMClient.getManager(SidManager.class);

    private List<MyFavoritesListResult.FavEntity> entities;
    /**
     * Ids of the selected entries. Row clicks in edit mode, toggleSelectAll, removeByIds and
     * setEditMode change it; setEditMode clears it.
     */
    private Set<String> selectedIds = new HashSet<>();
    private boolean editMode;

    private OnItemClickListener itemClickListener;
    private OnVoiceClickListener voiceClickListener;
    private OnImageClickListener imageClickListener;

    /**
     * Image, voice and other rows get their own layouts. Every other value, including TYPE_TEXT
     * and TYPE_RICH_TEXT, falls to the text holder, and the final else branch of bindHolder relies
     * on this when it casts to MyFavoriteTxtHolder.
     */
    public MyFavoriteHolder createHolder(ViewGroup parent, int viewType) {
        MyFavoriteHolder holder;
        switch (viewType) {
            case TYPE_IMAGE: // 图片
                holder = new MyFavoriteImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_my_favorite_image, parent, false));
                break;
            case TYPE_VOICE: // 语音
                holder = new MyFavoriteVoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_my_favorite_voice, parent, false));
                break;
            case TYPE_OTHER: // 其它
                holder = new MyFavoriteOtherHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_my_favorite_other, parent, false));
                break;

            case TYPE_TEXT: // 文本
            case TYPE_RICH_TEXT: // 图文消息
            default:
                holder = new MyFavoriteTxtHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_my_favorite_txt, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Sets the avatar from the entry's mip, the date and the sender name for every kind of row,
     * then branches on the holder's class. A null entity skips all content and click binding, but
     * its divider type is still set.
     */
    public void bindHolder(final MyFavoriteHolder holder, int position) {
        final MyFavoritesListResult.FavEntity entity = entities.get(position);
        if (entity != null) {
            GlideUtil.createContactHead(holder.itemView.getContext(), holder.imageView, entity.getMip());
            holder.dateView.setText(entity.getFavoriteTime());
            final MyFavoriteInfo contentInfo = entity.getContentInfo();
            if (contentInfo != null) {
                holder.usernameView.setText(contentInfo.getFName());
                if (holder instanceof MyFavoriteImageHolder) { // 图片
                    final MyFavoriteImageHolder imageHolder = (MyFavoriteImageHolder) holder;
                    // The rebuilt message is marked as a thumbnail and passed to Glide as the
                    // model, so the loader fetches it as a message rather than a URL. The click
                    // listener receives this same object.
                    final IMMessage imageMessage = gson.fromJson(entity.getContent(), IMMessage.class);
                    imageMessage.setThum(true);
                    Glide.with(imageHolder.itemView.getContext())
                            .load(imageMessage)
                            .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                            .error(R.drawable.chat_image_download_failed)
                            .fitCenter()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(new IMMessageListener(imageHolder.pictureView))
                            .into(imageHolder.pictureView);
                    imageHolder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imageClickListener != null) {
                                imageClickListener.onItemClick(imageMessage);
                            }
                        }
                    });
                } else if (holder instanceof MyFavoriteVoiceHolder) { // 语音
                    final MyFavoriteVoiceHolder voiceHolder = (MyFavoriteVoiceHolder) holder;
                    // The element is decoded once and cached on contentInfo, so rebinding the same
                    // entry does not parse its body again.
                    final IMMessage.ElementAudio audio = parseElement(contentInfo, IMMessage.ElementAudio.class);
                    voiceHolder.audioView.setDuration(audio.duration);
                    final IMMessage message = gson.fromJson(entity.getContent(), IMMessage.class);
                    // Loads the voice message with no view target, into(0, 0), only to learn
                    // whether its file is still available. A FileExpireException marks the audio
                    // view expired and is consumed by returning true. A successful load clears the
                    // expired flag.
                    Glide.with(voiceHolder.itemView.getContext())
                            .load(message)
                            .listener(new RequestListener<IMMessage, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, IMMessage model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    if (e instanceof IMMessageFetcher.FileExpireException) {
                                        voiceHolder.audioView.setExpire(true);
                                        return true;
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, IMMessage model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    voiceHolder.audioView.setExpire(false);
                                    return false;
                                }
                            })
                            .into(0, 0);
                    voiceHolder.audioView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playback is keyed by the element's taskId, which was captured when
                            // the row was bound.
                            voiceHolder.audioView.play(audio.taskId);
                        }
                    });
                } else if (holder instanceof MyFavoriteOtherHolder) {
                    MyFavoriteOtherHolder otherHolder = (MyFavoriteOtherHolder) holder;
                    // The subtype decides how the icon, title and subtitle are filled. Cloud-disk
                    // and red-packet rows set only the icon here.
                    MessageType.SubType subType = MessageType.SubType.getSubType(contentInfo.getType(), contentInfo.getSubType());
                    switch (subType) {
                        case MESSAGE_CHAT_SHARE: { // 分享
                            // The link icon serves as both placeholder and error image while the
                            // shared item's imageUrl loads.
                            IMMessage.ElementShareInfo elementShareInfo = parseElement(contentInfo, IMMessage.ElementShareInfo.class);
                            Glide.with(otherHolder.itemView.getContext()).load(elementShareInfo.imageUrl)
                                    .placeholder(R.drawable.mc_ic_link)
                                    .error(R.drawable.mc_ic_link)
                                    .into(otherHolder.topIconView);
                            otherHolder.titleView.setText(elementShareInfo.title);
                            otherHolder.subtitleView.setText(elementShareInfo.subTitle);
                        }
                        break;
                        case MESSAGE_CHAT_CLOUD_DISK: { // 文件中转站
                            otherHolder.topIconView.setImageResource(R.drawable.ic_chat_add_cloud);
                        }
                        break;
                        case MESSAGE_CHAT_FILE: { // 文件
                            IMMessage.ElementFile elementFile = parseElement(contentInfo, IMMessage.ElementFile.class);
                            // The icon is chosen from the file name's extension. The subtitle
                            // shows the file size formatted by FileUtil.
                            otherHolder.topIconView.setImageResource(FileUtil.getFileIcon(FileUtil.getExtFromFilename(elementFile.fName)));
                            otherHolder.titleView.setText(elementFile.fName);
                            otherHolder.subtitleView.setText(FileUtil.formatFileSize(elementFile.fSize));
                        }
                        break;
                        case MESSAGE_CHAT_LOCATION: { // 位置信息
                            IMMessage.ElementLocation elementLocation = parseElement(contentInfo, IMMessage.ElementLocation.class);
                            otherHolder.topIconView.setImageResource(R.drawable.mc_ic_location);
                            otherHolder.titleView.setText(elementLocation.desc);
                            otherHolder.subtitleView.setText(R.string.chat_activity_position);
                        }
                        break;
                        case MESSAGE_CHAT_RED_PACKET: { // 红包
                            otherHolder.topIconView.setImageResource(R.drawable.ic_red_packet_message);
                        }
                        break;
                        default:
                            // Only the five subtypes above reach this holder, because
                            // getItemViewType routes exactly these to TYPE_OTHER. Any other value
                            // means the two switches no longer agree.
                            throw new IllegalArgumentException("Type is not support");
                    }
                } else {
                    final MyFavoriteTxtHolder txtHolder = (MyFavoriteTxtHolder) holder;
                    SidType sidType = sidManager.getType(contentInfo.getSId());
                    // The source line is shown only when SidManager reports the session id as a
                    // group chat; a null type hides it.
                    txtHolder.fromView.setVisibility(sidType != null && sidType == SidType.GROUPCHAT ? View.VISIBLE : View.GONE);
                    txtHolder.contentView.setText(contentInfo.getBody());
                    txtHolder.fromView.setText(entity.getSourceName());
                    // The text holder serves both plain and rich text, so the view type is
                    // computed again to pick the rich-text path.
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == TYPE_RICH_TEXT) { // 图文混合
                        IMMessage message = gson.fromJson(entity.getContent(), IMMessage.class);
                        // Deserializes the body into a list of rich-text elements. Only the first
                        // element decides the display.
                        List<IMMessage.ElementRichText> richTextList = (List<IMMessage.ElementRichText>) contentInfo.serialize(new TypeToken<List<IMMessage.ElementRichText>>() {
                        }.getType());
                        if (richTextList != null && !richTextList.isEmpty() && richTextList.get(0) != null) {
                            final IMMessage finalMessage = message;
                            // When the first element is an image, the row shows the whole message
                            // as a picture and hides the text and source line. Otherwise it shows
                            // the first element's text. TextUtils.equals also tolerates a null
                            // type.
                            if (TextUtils.equals(richTextList.get(0).type, "image")) { // 图片
                                txtHolder.pictureView.setVisibility(View.VISIBLE);
                                txtHolder.contentView.setVisibility(View.GONE);
                                txtHolder.fromView.setVisibility(View.GONE);
                                Glide.with(txtHolder.itemView.getContext()).load(finalMessage)
                                        .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                                        .error(R.drawable.chat_image_download_failed)
                                        .into(txtHolder.pictureView);
                                txtHolder.pictureView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (imageClickListener != null) {
                                            imageClickListener.onItemClick(finalMessage);
                                        }
                                    }
                                });
                            } else {
                                txtHolder.pictureView.setVisibility(View.GONE);
                                txtHolder.contentView.setVisibility(View.VISIBLE);
                                txtHolder.fromView.setVisibility(View.VISIBLE);
                                txtHolder.contentView.setText(richTextList.get(0).text);
                            }
                        }
                    }
                }
            }

            // The check box is made unclickable so every tap goes to the row listener, which
            // toggles the box and the selection together.
            holder.bottomWrapper.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(selectedIds.contains(entity.getId()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        // The box is toggled first and selectedIds is synced to its new state
                        // before the listener runs. The listener therefore sees the updated
                        // selection and the current edit mode.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        if (holder.checkBox.isChecked()) {
                            selectedIds.add(entity.getId());
                        } else {
                            selectedIds.remove(entity.getId());
                        }
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, entity, editMode);
                    }
                }
            });
        }
        // The last row gets a FULL divider and all others get BEGIN. For example, with 5 items,
        // position 4 gets FULL and positions 0 to 3 get BEGIN.
        final int count = getItemCount();

        if (position + 1 == count) { // 到达底部
            holder.dividerType = GroupDividerItemDecoration.DividerType.FULL;
        } else {
            holder.dividerType = GroupDividerItemDecoration.DividerType.BEGIN;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyFavoriteHolder) holder, position);
    }

    /**
     * A null entity or a missing content info gives TYPE_TEXT. Any subtype not listed below also
     * falls through to TYPE_TEXT.
     */
    @Override
    public int getItemViewType(int position) {
        MyFavoritesListResult.FavEntity entity = entities.get(position);
        MyFavoriteInfo contentInfo = entity != null ? entity.getContentInfo() : null;
        if (contentInfo == null) {
            return TYPE_TEXT;
        }
        MessageType.SubType subType = MessageType.SubType.getSubType(contentInfo.getType(), contentInfo.getSubType());
        switch (subType) {
            case MESSAGE_CHAT_IMAGE:
                return TYPE_IMAGE;
            case MESSAGE_CHAT_AUDIO:
                return TYPE_VOICE;
            case MESSAGE_CHAT_SHARE:
            case MESSAGE_CHAT_CLOUD_DISK:
            case MESSAGE_CHAT_FILE:
            case MESSAGE_CHAT_LOCATION:
            case MESSAGE_CHAT_RED_PACKET:
                return TYPE_OTHER;
            case MESSAGE_CHAT_RICHTEXT:
                return TYPE_RICH_TEXT;
        }
        return TYPE_TEXT;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return entities != null ? entities.size() : 0;
    }

    /**
     * Decodes the body into tClz on first use and stores the result on contentInfo. After that the
     * stored object is returned as is, whatever class is passed, so each entry must always be read
     * as one element class.
     */
    private <T> T parseElement(MyFavoriteInfo contentInfo, Class<T> tClz) {
        if (contentInfo.getElement() == null) {
            contentInfo.setElement(gson.fromJson(contentInfo.getBody(), tClz));
        }
        return (T) contentInfo.getElement();
    }

    /**
     * Keeps the caller's list by reference without notifying; call refresh afterwards.
     * appendEntities and removeByIds later modify this same list in place.
     */
    public void setEntities(List<MyFavoritesListResult.FavEntity> entities) {
        this.entities = entities;
    }

    /**
     * Notifies only the inserted range, starting at the old size. For example, 20 existing and 10
     * new entries give notifyItemRangeInserted(20, 10). It needs a modifiable list from
     * setEntities first.
     */
    public void appendEntities(List<MyFavoritesListResult.FavEntity> entities) {
        if (entities != null && !entities.isEmpty()) {
            int start = this.entities.size();
            this.entities.addAll(entities);
            notifyItemRangeInserted(start, entities.size());
        }
    }

    public List<MyFavoritesListResult.FavEntity> getEntities() {
        return entities;
    }

    /**
     * Returns the id of the last entry, or null when the list is null or empty.
     */
    public String getLastId() {
        String lastId = null;
        if (entities != null && !entities.isEmpty()) {
            lastId = entities.get(entities.size() - 1).getId();
        }
        return lastId;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Switching the mode either way drops the selection. The view is not refreshed here.
     */
    public void setEditMode(boolean editMode) {
        this.selectedIds.clear();
        this.editMode = editMode;
    }

    public List<String> getSelectedIds() {
        // Returns a copy, so the caller can iterate it while removeByIds changes the set.
        return new ArrayList<>(selectedIds);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * For each id, removes the first matching entry and drops that id from the selection. Ids with
     * no match are ignored. One full refresh follows all removals.
     */
    public void removeByIds(Iterator<String> iterator) {
        while (iterator.hasNext()) {
            final String targetId = iterator.next();
            final Iterator<MyFavoritesListResult.FavEntity> iterator1 = entities.iterator();
            while (iterator1.hasNext()) {
                final MyFavoritesListResult.FavEntity entity = iterator1.next();
                if (entity != null && TextUtils.equals(targetId, entity.getId())) {
                    iterator1.remove();
                    selectedIds.remove(targetId);
                    break;
                }
            }
        }
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * An empty selection never counts as all selected. Only counts are compared: 3 rows with 3
     * selected ids gives true.
     */
    public boolean isAllSelected() {
        return selectedIds.size() != 0 && getItemCount() == selectedIds.size();
    }

    /**
     * Selects every non-null entry that has a non-empty id. If any entry lacks an id, the counts
     * never match, so the next call selects again instead of clearing.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedIds.clear();
        } else {
            if (entities != null) {
                for (MyFavoritesListResult.FavEntity entity : entities) {
                    if (entity != null && !TextUtils.isEmpty(entity.getId())) {
                        selectedIds.add(entity.getId());
                    }
                }
            }
        }
        refresh();
    }

    /**
     * Decodes a fresh IMMessage for each selected entry, in list order.
     */
    public ArrayList<IMMessage> getSelectedMessages() {
        final ArrayList<IMMessage> messages = new ArrayList<>();
        for (MyFavoritesListResult.FavEntity entity : entities) {
            if (selectedIds.contains(entity.getId())) {
                messages.add(gson.fromJson(entity.getContent(), IMMessage.class));
            }
        }
        return messages;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnVoiceClickListener(OnVoiceClickListener voiceClickListener) {
        this.voiceClickListener = voiceClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Receives the tapped row view, its entry and the edit mode at click time, after the selection
     * has been toggled.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, MyFavoritesListResult.FavEntity entity, boolean editMode);
    }

    public interface OnVoiceClickListener {

        void onItemClick(MideaAudioView audioView, IMMessage.ElementAudio audio);
    }

    public interface OnImageClickListener {

        void onItemClick(IMMessage message);
    }
}

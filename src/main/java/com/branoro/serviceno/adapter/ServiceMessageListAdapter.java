/*
 * Feeds a RecyclerView chat list of service-account pushes: getItemViewType picks a layout from
 * each push's enum type, its direction and its string push type, createChatViewHolder inflates
 * that layout, and bindChatItem sends the item to text, image, single-news or multi-news binding
 * and also sets the time label and head image. The push list, a flat list of image URLs and a
 * row-to-URL index are shared state. Each add method skips or removes items with a repeated push
 * id, rebuilds the image index and then notifies the RecyclerView. Tapping a news card posts an
 * open-content event on EventBus and marks the push read in the database on an io thread; tapping
 * a multi-news entry only posts the event.
 */
package com.branoro.serviceno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.serviceno.R;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.util.DateUtil2;
import com.branoro.serviceno.widget.LinearListView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class ServiceMessageListAdapter extends RecyclerView.Adapter<ServiceChatViewHolder> {

    /**
     * When true, every row shows its absolute time; otherwise bindTime shows a relative time only
     * on the first row or after a gap of more than one minute.
     */
    public boolean alwaysShowTime = false;

    private List<ServicePushInfo> pushInfos = new ArrayList<>();
    /**
     * Used only when alwaysShowTime is set; the relative form comes from DateUtil2 instead.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * View type codes returned by getItemViewType and switched on in createChatViewHolder; TO is
     * used for sent messages and is also the fallback layout.
     */
    private static final int VIEW_TYPE_TO = 0;
    private static final int VIEW_TYPE_FROM = 1;
    private static final int VIEW_TYPE_NEWS = 2;
    private static final int VIEW_TYPE_MULTI=3;
    private static final int VIEW_TYPE_IMAGE_FROM = 4;
    /**
     * URLs of every CHAT push of type "img", in list order; the whole array is handed to the
     * picture viewer.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Maps an adapter position to that image's index in imageUrls; positions without an image have
     * no entry, and SparseIntArray.get then returns 0.
     */
    private SparseIntArray imagePositions = new SparseIntArray();
    /**
     * Cover height for news cards: screen width minus 50dp, divided by 1.8. Example: a 1080px
     * screen at density 3 gives (1080 - 150) / 1.8 = 516.
     */
    private int imageHeight;
    private ServiceInfo serviceInfo;
    /**
     * Held weakly so the adapter does not keep the activity alive; both click handlers check it
     * for null before starting an activity.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Static, so each new adapter overwrites the value for every instance; it caps the width used
     * to size static image messages.
     */
    private static int maxImageWidth = 0;

    public ServiceMessageListAdapter(Context context) {
        super();
        imageHeight = (int) ((ScreenUtil.getDisplayWidth(context) - ScreenUtil.dip2px(context, 50)) / 1.8);
        // The cast requires an Activity; any other kind of Context throws ClassCastException here.
        this.activityRef = new WeakReference<Activity>((Activity) context);

        // 获取图片消息控件允许的最大宽度
        maxImageWidth = ScreenUtil.getDisplayWidth(context) - ScreenUtil.dip2px(context, 123.5F);

    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    @Override
    public ServiceChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ServiceChatViewHolder holder, int position) {
        bindChatItem(holder, position);
    }

    /**
     * Inflating with a null root drops the layout params from the XML root, which is why explicit
     * match-parent width and wrap-content height are set afterwards.
     */
    public ServiceChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_FROM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_chat_message_from, null);
                break;
            case VIEW_TYPE_NEWS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_news_item, null);
                break;
            case VIEW_TYPE_IMAGE_FROM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_chat_message_img_from, null);
                break;
            case VIEW_TYPE_MULTI:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_item, null);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_chat_message_to, null);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ServiceChatViewHolder(view);
    }

    /**
     * CHAT pushes are bound by their string push type, then get an avatar: sent messages show the
     * current user's head image, received ones show the subscribed service's icon cropped to a
     * circle, and tapping it opens the service detail screen for that sid. MULTI pushes go to the
     * list binding; any other type is bound as a single news card.
     */
    public void bindChatItem(ServiceChatViewHolder holder, int position) {
        ServicePushInfo pushInfo = getPushInfo(position);
        if (pushInfo != null) {
            bindTime(holder.timeText, position, pushInfo);
            // This local serviceInfo comes from the push and hides the adapter field; the
            // head-image click uses it, while openContent uses the field set by setServiceInfo.
            final ServiceInfo serviceInfo = pushInfo.getSubscribe();
            if(pushInfo.getEPushType() == ServicePushInfo.PushType.CHAT) {
                // A null or empty push type shows an error text in the bubble instead of binding
                // any content.
                if(!TextUtils.isEmpty(pushInfo.getPushType())) {
                    switch (pushInfo.getPushType()) {
                        case "text":
                            bindTextMessage(holder, pushInfo, serviceInfo);
                            break;
                        case "img":
                            bindImageMessage(holder, pushInfo, position);
                            break;
                        case "imgtext":
                            bindNewsItem(pushInfo, holder, position);
                            break;
                            default:
                                setPlainText(holder, "暂不支持的消息格式,请升级客户端");
                                MLog.e("暂不支持的消息格式,请升级客户端 pushType : " + pushInfo.getPushType());
                                break;
                    }
                }else {
                    setPlainText(holder, "[ERROR]pushType不应为空");
                    MLog.e("pushType : " + pushInfo.getPushType());
                }
                if (pushInfo.isSend()) {
                    // Errors while loading the user's own head image are only printed, so binding
                    // carries on.
                    try {
                        CommonApplication app = CommonApplication.getAppContext();
                        app.loadHeadImage(holder.headImage, app.getLastUid(), app.getLastName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (serviceInfo != null && holder.headImage != null) {
                        Glide.with(CommonApplication.getAppContext())
                                .load(serviceInfo.getIcon())
                                .placeholder(R.drawable.default_head)
                                .bitmapTransform(new Transformation[]{new CropCircleTransformation(CommonApplication.getAppContext())})
                                .dontAnimate()
                                .into(holder.headImage);
                        holder.headImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(activityRef.get() != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("sid", serviceInfo.getSid());
                                    // The detail screen is started by class name through the
                                    // application's package name.
                                    intent.setClassName(CommonApplication.getAppContext().getPackageName(), "com.branoro.serviceno.ServiceDetailActivity");
                                    activityRef.get().startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }else if(pushInfo.getEPushType() == ServicePushInfo.PushType.MULTI){
                bindMultItem(pushInfo, holder, position);
            }else {
                bindNewsItem(pushInfo, holder, position);
            }
        }
    }

    /**
     * The viewer opened on click gets every image URL in the list plus this row's index into them.
     * imagePositions must have been rebuilt after the last list change; the row's position is
     * read when the image is tapped.
     */
    private void bindImageMessage(final ServiceChatViewHolder holder, final ServicePushInfo pushInfo, final int position) {
        if (holder.chatImage != null) {
            // URLs ending in "gif" load as animated GIFs with the source kept in the disk cache;
            // unlike static images, the view height is not adjusted for them.
            if (pushInfo.getContent().endsWith("gif")) {
                Glide.with(CommonApplication.getAppContext())
                        .load(pushInfo.getContent())
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.chat_image_downloading9)
                        .dontAnimate()
                        .transformFrame(new Transformation[]{new RoundedCornersTransformation(CommonApplication.getAppContext(), 55, 0, RoundedCornersTransformation.CornerType.ALL)})
                        .into(holder.chatImage);
            } else {
                // Static images get a listener that resizes the view to the image's aspect ratio
                // once the drawable is ready.
                Glide.with(CommonApplication.getAppContext())
                        .load(pushInfo.getContent())
                        .placeholder(R.drawable.chat_image_downloading9)
                        .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(CommonApplication.getAppContext(), 55, 0, RoundedCornersTransformation.CornerType.ALL)})
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false leaves the failure to Glide's default handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (holder.chatImage != null) {
                                    ViewGroup.LayoutParams params = holder.chatImage.getLayoutParams();

                                    // The width is the intrinsic width capped at maxImageWidth,
                                    // minus horizontal padding, and the height scales by the same
                                    // ratio. Example: an 800x600 image with a 600 cap and 10px
                                    // side padding gives width 580, height round(580 / 800 * 600)
                                    // = 435, and a view height of 435 plus top and bottom padding.
                                    int lastImageWidth = resource.getIntrinsicWidth();
                                    if(lastImageWidth > maxImageWidth) {
                                        lastImageWidth = maxImageWidth;
                                    }

                                    int imageWidth = lastImageWidth - holder.chatImage.getPaddingLeft() - holder.chatImage.getPaddingRight();
                                    int imageHeight = Math.round((float)imageWidth / resource.getIntrinsicWidth() * resource.getIntrinsicHeight());
                                    MLog.i(("SML:image("+resource.getIntrinsicWidth()+","+resource.getIntrinsicHeight()+")" +
                                            ",maxWidth(" + maxImageWidth + ")"+
                                            ",padding(" + holder.chatImage.getPaddingLeft()+","+
                                            holder.chatImage.getPaddingTop()+","+
                                            holder.chatImage.getPaddingRight()+","+
                                            holder.chatImage.getPaddingBottom()+")" +
                                            ",view(" + imageWidth + "," + imageHeight + ")")
                                    );
                                    // Only the height is set; the width stays as the layout
                                    // defines it.
                                    params.height = holder.chatImage.getPaddingTop() + imageHeight + holder.chatImage.getPaddingBottom();
                                    holder.chatImage.setLayoutParams(params);
                                }
                                // Returning false lets Glide still put the drawable into the view.
                                return false;
                            }
                        })
                        .dontAnimate()
                        .into(holder.chatImage);
            }
            holder.chatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activityRef.get() != null) {
                        // The picture viewer is opened by an action string built from the
                        // application's package name.
                        Intent intent = new Intent(CommonApplication.getAppContext().getPackageName() + ".PicViewerActivity");
                        String[] urls = new String[imageUrls.size()];
                        imageUrls.toArray(urls);
                        intent.putExtra("urls", urls);
                        // getAdapterPosition is read at tap time, so rows inserted after binding
                        // still map to the right URL; a row with no entry gets index 0.
                        intent.putExtra("url_pos", imagePositions.get(holder.getAdapterPosition()));
                        activityRef.get().startActivity(intent);
                    }
                }
            });


        }
    }

    private void setPlainText(ServiceChatViewHolder holder, String text) {
        if (holder.messageText != null) {
            holder.messageText.setText(text);
        }
    }

    /**
     * Newlines become <br> tags because Html.fromHtml treats them as plain whitespace, and double
     * quotes become single quotes before parsing. A null content is replaced by an empty string on
     * the push itself.
     */
    private void bindTextMessage(ServiceChatViewHolder holder, final ServicePushInfo pushInfo, ServiceInfo serviceInfo) {
        if(pushInfo.getContent() == null) {
            pushInfo.setContent("");
        }
        String content = pushInfo.getContent().replace("\n", "<br>").replace("\"", "'");
        holder.messageText.setText(Html.fromHtml(content));
        holder.messageText.setMovementMethod(MideaLinkMovementMethod.getInstance());
        if (pushInfo.isSend()) {
            // Links in sent bubbles are white; received bubbles use a fixed blue.
            holder.messageText.setLinkTextColor(Color.WHITE);
        } else {
            holder.messageText.setLinkTextColor(Color.parseColor("#3DA5FE"));
        }
    }

    /**
     * MULTI and NEWS pushes get their own layouts; everything else is a chat bubble, where sent
     * ones are TO whatever their push type and received ones are IMAGE_FROM only for "img".
     */
    @Override
    public int getItemViewType(int position) {
        ServicePushInfo pushInfo = getPushInfo(position);
        assert pushInfo != null;
        switch (pushInfo.getEPushType()) {
            case MULTI:
                return VIEW_TYPE_MULTI;
            case NEWS:
                return VIEW_TYPE_NEWS;
            default:
                if(pushInfo.isSend()) {
                    return VIEW_TYPE_TO;
                }else {
                    return "img".equals(pushInfo.getPushType()) ? VIEW_TYPE_IMAGE_FROM : VIEW_TYPE_FROM;
                }
        }
    }

    /**
     * The relative label shows on the first row and whenever this push is more than 60000 ms from
     * the previous one, in either direction. Example: pushes at 10:00:00 and 10:00:50 hide the
     * second label; one at 10:02:00 shows it. Any exception, such as a missing push time, is
     * printed and the view is left as it was.
     */
    private void bindTime(TextView timeView, int position, ServicePushInfo pushInfo) {
        try {
            if (alwaysShowTime) {
                timeView.setText(timeFormat.format(pushInfo.getPushTime().getTime()));
                timeView.setVisibility(View.VISIBLE);
            } else {
                if (position > 0) {
                    ServicePushInfo lastInfo = getPushInfo(position -1);
                    boolean visible = Math.abs(pushInfo.getPushTime().getTime() - lastInfo.getPushTime().getTime()) > 1000 * 60;
                    if(visible) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(DateUtil2.formatRelativeTime(CommonApplication.getAppContext(), pushInfo.getPushTime().getTime()));
                    }else {
                        timeView.setVisibility(View.GONE);
                    }
                }else {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(DateUtil2.formatRelativeTime(CommonApplication.getAppContext(), pushInfo.getPushTime().getTime()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first message in the push's list is shown. If the list is empty or reading it
     * throws, bindNewsContent still runs from the finally block with null and shows the
     * invalid-message placeholder.
     */
    private void bindNewsItem(final ServicePushInfo pushInfo, final ServiceChatViewHolder holder, final int position) {
        ServiceMessageInfo messageInfo = null;
        try {
            Collection<ServiceMessageInfo> messages = pushInfo.getEMsgList();
            if(messages != null && !messages.isEmpty()) {
                messageInfo = messages.iterator().next();
            }
        } catch (Exception e) {
            MLog.e(e);
        }finally {
            bindNewsContent(pushInfo, messageInfo, holder, position);
        }
    }

    /**
     * The finally block gives the list view an adapter even when getEMsgList throws, in that case
     * with null data.
     */
    private void bindMultItem(final ServicePushInfo pushInfo, final ServiceChatViewHolder holder, final int position) {
        Collection<ServiceMessageInfo> messages = null;
        try {
            messages = pushInfo.getEMsgList();
        } catch (Exception e) {
            MLog.e(e);
        }finally{
            bindMultList(pushInfo, messages, holder, position);
        }
    }

    /**
     * With a message it sets title, summary, click handling, cover and link behaviour before
     * holder.bind; without one it shows placeholder text and image and calls holder.bind(null,
     * null) so the recycled holder keeps no earlier item.
     */
    private void bindNewsContent(final ServicePushInfo pushInfo, final ServiceMessageInfo messageInfo, final ServiceChatViewHolder holder, final int position) {
        if (messageInfo != null) {
            holder.titleText.setText(messageInfo.getTitle());
            // A blank or whitespace-only summary is hidden, except for openType 1, which shows the
            // sn_only_pc string instead.
            if (TextUtils.isEmpty(messageInfo.getSummary()) || TextUtils.isEmpty(messageInfo.getSummary().trim())) {
                if(messageInfo.getOpenType() == 1) {
                    holder.summaryText.setText(R.string.sn_only_pc);
                    holder.summaryText.setVisibility(View.VISIBLE);
                }else {
                    holder.summaryText.setVisibility(View.GONE);
                }
            } else {
                holder.summaryText.setText(messageInfo.getSummary());
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryText.setLinkTextColor(Color.parseColor("#3DA5FE"));
            }

            // A tap posts the open-content event first, then marks the push read.
            holder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContent(messageInfo);
                    markAsRead(pushInfo);
                }
            });

            if (TextUtils.isEmpty(messageInfo.getImgurlB())) {
                holder.coverImage.setVisibility(View.GONE);
            } else {
                // The cast needs the cover image's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.coverImage.getLayoutParams();
                lp.height = imageHeight;
                holder.coverImage.setLayoutParams(lp);
                holder.coverImage.setVisibility(View.VISIBLE);
                Glide.with(CommonApplication.getAppContext())
                        .load(messageInfo.getImgurlB())
                        .placeholder(R.drawable.ic_picture)
                        .dontAnimate()
                        .into(holder.coverImage);
            }

            // With a source type, phone numbers are linked too and MideaLinkMovementMethod handles
            // taps; without one, only web and email links are marked and the movement method is
            // removed, so taps on them are not handled.
            if(!TextUtils.isEmpty(pushInfo.getSourceType())) {
                if(holder.readDetailText != null){
                    holder.readDetailText.setText(R.string.service_read_detail);
                }
                if(holder.summaryText != null){
                    holder.summaryText.setAutoLinkMask(Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS);
                    holder.summaryText.setMovementMethod(MideaLinkMovementMethod.getInstance());
                }
            }else {
                holder.summaryText.setAutoLinkMask(Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);
                holder.summaryText.setMovementMethod(null);
            }

            holder.bind(messageInfo, pushInfo);
        } else {
            if (holder.titleText != null) {
                holder.titleText.setText("无效消息");
            }
            if (holder.summaryText != null) {
                holder.summaryText.setText("无效消息");
            }

            if (holder.coverImage != null) {
                // Fresh params are created here, while the branch with a message edits the
                // existing ones.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
                holder.coverImage.setLayoutParams(lp);
                holder.coverImage.setImageResource(R.drawable.ic_picture);
            }

            holder.bind(null, null);
        }
    }

    /**
     * On an io thread, sets isRead on every stored row with this pid and on the object itself;
     * back on the main thread, finds the object's last index with lastIndexOf, which relies on
     * ServicePushInfo.equals, and refreshes that row. A push without a pid skips the database but
     * is still refreshed. The try block only catches errors raised while building the chain, not
     * errors raised inside it.
     */
    private void markAsRead(ServicePushInfo pushInfo) {
        try {
                Observable.just(pushInfo)
                        .map(new Function<ServicePushInfo, ServicePushInfo>() {
                            @Override
                            public ServicePushInfo apply(ServicePushInfo pushInfo) throws Exception {
                                if (pushInfo.getPid() != null) {
                                    ServicePushDao servicePushDao = new ServicePushDao(CommonApplication.getAppContext());
                                    UpdateBuilder<ServicePushInfo, Integer> builder = servicePushDao.getDao().updateBuilder();
                                    builder.updateColumnValue("isRead", true);
                                    builder.where().eq("pid", pushInfo.getPid());
                                    int result = builder.update();
                                    MLog.i("updatePushReadState result = " + result);
                                    pushInfo.setRead(true);
                                }
                                return pushInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io()) // Schedulers.io 代表io操作的线程, 通常用于网络,读写文件等io密集型的操作
                        .observeOn(AndroidSchedulers.mainThread()) // 回到主线程
                        .subscribe(new Consumer<ServicePushInfo>() {
                            @Override
                            public void accept(ServicePushInfo info) throws Exception {
                                if (pushInfos != null) {
                                    int index = pushInfos.lastIndexOf(info);
                                    notifyItemChanged(index);
                                }
                            }
                        });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * A new ServiceMessageMultAdapter is created on every bind. An entry tap posts the open event
     * for that entry but does not mark the push read; its position parameter hides the outer one.
     */
    private void bindMultList(ServicePushInfo pushInfo, Collection<ServiceMessageInfo> messageInfos, final ServiceChatViewHolder holder, final int position){
        final ServiceMessageMultAdapter adapter = new ServiceMessageMultAdapter(CommonApplication.getAppContext());
        adapter.setData(messageInfos);
        holder.multListView.setAdapter(adapter);
        holder.multListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                ServiceMessageInfo info = (ServiceMessageInfo) parent.getAdapter().getItem(position);
                openContent(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pushInfos == null ? 0 : pushInfos.size();
    }

    private ServicePushInfo getPushInfo(int position) {
        // Returns null for positions at or past the end; a negative position makes ArrayList.get
        // throw.
        return pushInfos != null && position < pushInfos.size() ? pushInfos.get(position) : null;
    }

    /**
     * Unlike clearAll, it neither notifies the RecyclerView nor rebuilds the image index.
     */
    public void clear() {
        if (pushInfos != null) {
            pushInfos.clear();
        }
    }

    /**
     * Inserts the new items, then drops later copies of any push id across the whole list, so
     * inserting at 0 removes older rows that share an id with the new ones. If every new item
     * survives, a range insert is posted; otherwise a full refresh. Example: 10 items plus 5
     * inserted, 2 of them repeating ids, gives 13 items, added 3 is not 5, so notifyDataSetChanged
     * is used.
     */
    public synchronized void addItemsAt(int position, List<ServicePushInfo> pushInfoList) {
        int oldSize = pushInfos.size();
        pushInfos.addAll(position, pushInfoList);
        // pushInfos is replaced by a new list here, so a list obtained earlier from getPushInfos
        // no longer follows the adapter.
        pushInfos = removeDuplicates(pushInfos);
        rebuildImageIndex();
        int added = pushInfos.size() - oldSize;
        if (added == pushInfoList.size()) {
            notifyItemRangeInserted(position, added);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends, removes repeated ids, and notifies a range insert from the old size covering as
     * many items as the list grew by.
     */
    public synchronized void addItems(List<ServicePushInfo> pushInfoList) {
        int posStart = pushInfos.size();
        pushInfos.addAll(pushInfoList);
        pushInfos = removeDuplicates(pushInfos);
        rebuildImageIndex();
        notifyItemRangeInserted(posStart, pushInfos.size() - posStart);
    }

    /**
     * Skips a null push or one whose non-zero, non-minus-one push id is already present.
     */
    public synchronized void addItemAt(int position, ServicePushInfo pushInfo) {
        if (!isDuplicate(pushInfo)) {
            pushInfos.add(position, pushInfo);
            rebuildImageIndex();
            notifyItemInserted(position);
        }
    }

    public synchronized void addItem(ServicePushInfo pushInfo) {
        if (!isDuplicate(pushInfo)) {
            pushInfos.add(pushInfo);
            rebuildImageIndex();
            notifyItemInserted(pushInfos.size() - 1);
        }
    }

    /**
     * Notifies only when there were items to clear; the image index is rebuilt in every case.
     */
    public synchronized void clearAll() {
        if (pushInfos != null && pushInfos.size() > 0) {
            pushInfos.clear();
            notifyDataSetChanged();
        }
        rebuildImageIndex();
    }

    /**
     * Returns the live list, so changes made through it bypass deduplication, the image index and
     * notifications.
     */
    public List<ServicePushInfo> getPushInfos() {
        return pushInfos;
    }

    /**
     * Example: rows 0 text, 1 img, 2 news, 3 img give imageUrls [u1, u3] and imagePositions {1: 0,
     * 3: 1}. Must run after every list change so image taps open the right picture.
     */
    private void rebuildImageIndex() {
        imageUrls.clear();
        imagePositions.clear();
        if(pushInfos != null) {
            ServicePushInfo pushInfo;
            for(int i = 0; i < pushInfos.size(); i++) {
                pushInfo = pushInfos.get(i);
                if(pushInfo != null && pushInfo.getEPushType() == ServicePushInfo.PushType.CHAT && !TextUtils.isEmpty(pushInfo.getPushType())) {
                    if("img".equals(pushInfo.getPushType())) {
                        imageUrls.add(pushInfo.getContent());
                        int pos = imageUrls.size() - 1;
                        imagePositions.put(i, pos);
                    }
                }
            }
        }
    }

    /**
     * Ids follow the position, so a row's id changes when items are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Carries the adapter-level serviceInfo set by setServiceInfo, which is null until that is
     * called.
     */
    private void openContent(ServiceMessageInfo messageInfo) {
        EventBus.getDefault().post(new ServiceOpenContentEvent(messageInfo, serviceInfo));
    }

    private boolean isDuplicate(ServicePushInfo pushInfo) {
        return containsPushId(pushInfo, pushInfos);
    }

    /**
     * A null push counts as present, so single adds reject it and removeDuplicates drops it. The
     * scan is linear, which makes removeDuplicates quadratic in the list size.
     */
    private boolean containsPushId(ServicePushInfo pushInfo, List<ServicePushInfo> list) {
        if(pushInfo == null) {
            return true;
        }
        // pushId 0 or -1 carries no id, so such items never count as duplicates
        if(pushInfo.getPushId() == 0 || pushInfo.getPushId() == -1) {
            return false;
        }
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).getPushId() == pushInfo.getPushId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first occurrence of each push id in list order, plus every item with id 0 or -1.
     * Example: ids [5, 7, 5, 0, 0] become [5, 7, 0, 0].
     */
    private List<ServicePushInfo> removeDuplicates(List<ServicePushInfo> list) {
        List<ServicePushInfo> newList = new ArrayList<>(list.size());
        for(int i = 0; i < list.size();i++) {
            if(!containsPushId(list.get(i), newList)) {
                newList.add(list.get(i));
            }
        }
        return newList;
    }
}

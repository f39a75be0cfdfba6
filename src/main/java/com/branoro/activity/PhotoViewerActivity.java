/*
 * Full-screen pager that shows every image found in a list of chat messages, opening on the image
 * the caller tapped and downloading each page's file when it is needed. On create, the intent
 * extras are read and the starting image's task id is resolved. handleData then walks the messages
 * on an io thread to build the images list, and refreshView installs the adapter on the main
 * thread. Each page's views are recorded in TransferEventListener by pager position, and loadImage
 * binds the page's task id to that position so EventBus progress, done and error events can find
 * the views to update. Images are drawn in a PhotoView or, for very tall or wide files, in a
 * SubsamplingScaleImageView, with the optional watermark on top; long press opens forward, save
 * and star actions, and taps close the viewer through a delayed finish.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.meicloud.app.AppContextProvider;
import com.branoro.adapter.ChatAdapter;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.drawable.ChatBackgroundDrawable;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Expects CUR_MESSAGE_EXTRA in its intent; MESSAGES_EXTRA, RICH_IMG_POS_EXTRA and FROM_EXTRA are
 * optional.
 */
public class PhotoViewerActivity extends McBaseActivity {

    /**
     * Extra keys read by injectExtras: curMessage and messages arrive as Serializable, richImgPos
     * as a Serializable Integer and from as a String.
     */
    public static final String CUR_MESSAGE_EXTRA = "curMessage";
    public static final String MESSAGES_EXTRA = "messages";
    public static final String RICH_IMG_POS_EXTRA = "richImgPos";
    public static final String FROM_EXTRA = "from";
    /**
     * Values for FROM_EXTRA; only FROM_CHAT_IMAGE keeps the star entry in the action sheet, and
     * any other value or none removes it.
     */
    public static final String FROM_CHAT_IMAGE = "chat_image";
    public static final String FROM_FAV_IMAGE = "fav_image";

    /**
     * One page per ImageItem; its current item is the index into images used by save, forward and
     * check-origin.
     */
    @BindView(R.id.photo_view_pager)
    HackyViewPager photo_view_pager;

    /**
     * The message the viewer was opened from; afterViews dereferences it without a null check, so
     * this extra is required.
     */
    IMMessage curMessage;
    /**
     * Messages to scan for images; when null, handleData and transfer fall back to the message
     * list of the ChatAdapter made in afterViews.
     */
    ArrayList<IMMessage> messages;

    private PhotoPagerAdapter adapter;
    private ChatAdapter chatAdapter;
    private LayoutInflater inflater;
    /**
     * Pages in pager order, filled on an io thread by handleData and read by the adapter only
     * after refreshView has attached it.
     */
    private List<ImageItem> images;
    /**
     * Action sheet entries in display order; showActionSheet removes entries from this same list,
     * so a removal lasts for the rest of the activity.
     */
    ArrayList<Integer> photo_view_action_more_res_array;

    String from;//PhotoViewerActivity 可能来自多个页面，比如聊天页或收藏页，需要区别处理
    /**
     * Zero-based index among the image elements of a rich-text curMessage, counting only elements
     * with a task id; a value below 0 or not below the element count skips the lookup.
     */
    Integer richImgPos = -1;
    /**
     * Index of that image among all of curMessage's elements, text ones included, set by
     * afterViews and matched in handleData.
     */
    private Integer realPos = -1;
    /**
     * Pager index of the starting image as computed by handleData; stays -1 if no image matches.
     */
    private int curPos = -1;
    private FileManager fileManager;
    /**
     * Guards the one-time load of the starting page from createPageView.
     */
    private boolean hasLoadedCurPage = false;
    /**
     * Watermark overlay used when displaying and when saving; null when there is no watermark
     * text.
     */
    private Drawable waterDrawable = null;

    /**
     * Offered when a related task exists but downloadCheck fails for the page's own task; tapping
     * it starts the download.
     */
    @BindView(R.id.check_origin)
    TextView check_origin;

    @BindView(R.id.pager_number)
    TextView pager_number;

    /**
     * Task id of the starting image; onEventLoading applies progress only for this id.
     */
    private String curTaskId;
    /**
     * Shared page registry and EventBus subscriber; registered in afterViews and unregistered in
     * onDestroy.
     */
    private TransferEventListener imageLoaderListener;

    long lastTime;

    // 长图或宽图使用分块加载
    private static final boolean needWithSubSampling(MideaImageInfo imageInfo) {
        boolean needWithSubSampling = false;
        // GIF and unknown types, and images with no height, always use the normal PhotoView.
        // Otherwise a width/height ratio above 3 or a height/width ratio above 2 selects
        // subsampling; e.g. a 1000x5000 image gives 5000/1000 = 5 > 2, while 1000x1500 stays
        // normal since 1500/1000 is not above 2.
        if (imageInfo.type != MideaImageInfo.IMG_TYPE.GIF && imageInfo.type != MideaImageInfo.IMG_TYPE.UN_KNOW && imageInfo.height > 0) {
            if (imageInfo.width / imageInfo.height > 3) {
                needWithSubSampling = true;
            }
            if (imageInfo.height / imageInfo.width > 2) {
                needWithSubSampling = true;
            }
        }
        return needWithSubSampling;
    }

    /**
     * Returns the scale at which the image covers the view's padded area in both directions, the
     * larger of the two ratios. E.g. a 1080x1920 view without padding and a 1000x6000 image give
     * max(1.08, 0.32) = 1.08, so the long image fills the width and overflows vertically.
     */
    private static float minScale(SubsamplingScaleImageView imageView, int originW, int originH) {
        int vPadding = imageView.getPaddingBottom() + imageView.getPaddingTop();
        int hPadding = imageView.getPaddingLeft() + imageView.getPaddingRight();
        final float w = (float) (imageView.getWidth() - hPadding) / originW;
        final float h = (float) (imageView.getHeight() - vPadding) / originH;
        return Math.max(w, h);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fullscreen is requested before the layout is set; finish clears it again before the
        // activity closes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ButterKnife.bind(this);

        // Extras must be read before afterViews, which relies on curMessage and richImgPos.
        injectExtras();

        getResources();
        // Default action sheet entries in order: forward, save, star; showActionSheet trims them
        // by caller and access rights.
        photo_view_action_more_res_array = new ArrayList<>();
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_transfer);
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_save);
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_star);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String watermarkText = AppContextProvider.getWatermarkText();
        // The watermark drawable is built only for non-empty text, so every consumer checks
        // waterDrawable for null.
        if (!TextUtils.isEmpty(watermarkText)) {
            waterDrawable = new ChatBackgroundDrawable(watermarkText);
        }
        afterViews();
    }

    private void injectExtras() {
        // Each extra is read only if present, so absent keys leave the field defaults: richImgPos
        // stays -1 and from stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(CUR_MESSAGE_EXTRA)) {
                curMessage = (IMMessage) b.getSerializable(CUR_MESSAGE_EXTRA);
            }
            if (b.containsKey(MESSAGES_EXTRA)) {
                messages = (ArrayList<IMMessage>) b.getSerializable(MESSAGES_EXTRA);
            }
            if (b.containsKey(RICH_IMG_POS_EXTRA)) {
                richImgPos = (Integer) b.getSerializable(RICH_IMG_POS_EXTRA);
            }
            if (b.containsKey(FROM_EXTRA)) {
                from = b.getString(FROM_EXTRA);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listener so download events no longer reach views of a destroyed activity.
        EventBus.getDefault().unregister(imageLoaderListener);
        super.onDestroy();
    }

    private void afterViews() {
        lastTime = System.currentTimeMillis();
        View more = findViewById(R.id.photo_view_action_more);
        if (more != null) {
            more.setVisibility(View.VISIBLE);
        }
        // Created before the recall check, so imageLoaderListener is non-null in onDestroy even on
        // the early-return path.
        imageLoaderListener = new TransferEventListener();
        curMessage.serial();
        // A recalled message shows the dialog and skips registration, scanning and loading
        // entirely.
        if (curMessage.getDeliveryStateType() == IMMessage.DeliveryState.MSG_RECALL) {
            // 消息已撤回
            showDialog();
            return;
        }
        // Resolves curTaskId from the image elements of a rich-text message. richImgPos counts
        // only elements with a task id, and the loop stops as soon as one is chosen. E.g. elements
        // [text, imgA, text, imgB] with richImgPos 1: imgA takes count to 0, then imgB at index 3
        // becomes curTaskId with realPos 3.
        if (curMessage.getElementContents() != null && richImgPos != null && richImgPos >= 0 && richImgPos < curMessage.getElementContents().size()) {
            int count = richImgPos;
            int i = 0;
            do {
                String taskId = curMessage.getElementContents().get(i).taskId;
                if (!TextUtils.isEmpty(taskId)) {
                    if (count == 0) {
                        curTaskId = taskId;
                        realPos = i;
                    } else {
                        --count;
                    }
                }
                ++i;
            } while (TextUtils.isEmpty(curTaskId) && i < curMessage.getElementContents().size());
        }
        // Plain image messages, or a richImgPos that matches no image element, fall back to the
        // message's own serialized task id.
        if (TextUtils.isEmpty(curTaskId)) {
            curTaskId = curMessage.serialTaskId();
        }
        // Registered only after curTaskId is set, so any progress event compares against the
        // resolved id.
        EventBus.getDefault().register(imageLoaderListener);
        fileManager = MIMClient.getManager(FileManager.class);

        images = new ArrayList<>();
        adapter = new PhotoPagerAdapter();
        // ChatAdapter only serves as the fallback message source when no messages extra was
        // passed.
        chatAdapter = new ChatAdapter(context);

        // Scanning runs off the main thread; handleData ends by posting refreshView back to it.
        addDisposable(Flowable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        handleData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
        );

    }

    /**
     * 当前消息已经被撤回,可以返回上一层列表页面
     */
    public void showDialog() {
        // The recall event handler calls this on a background thread, so the dialog is posted to
        // the main thread. Both the OK button and any dismissal close the viewer.
        addDisposable(Flowable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                new AlertDialog.Builder(PhotoViewerActivity.this)
                        .setMessage(R.string.mc_image_msg_recalled)
                        .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                finish();
                            }
                        }).create().show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }

    /**
     * 如果当前页面显示的消息被撤回,需要提示并且finish
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageRecallEvent event) {
        // Ignores events without a body, and viewers whose message has no task id.
        if (TextUtils.isEmpty(event.body)) {
            return;
        }
        if (curMessage == null || TextUtils.isEmpty(curMessage.getTaskId())) {
            return;
        }
        try {
            // The body is a JSON object whose mids field is read as text and parsed by Gson as a
            // string array of message ids. If any id equals curMessage's mid the recall dialog is
            // shown. Parse failures are printed and otherwise ignored.
            JSONObject msgObj = new JSONObject(event.body);
            String mids = msgObj.optString("mids");
            String[] midsArr = new Gson().fromJson(mids, String[].class);
            for (String mid : midsArr) {
                if (TextUtils.equals(mid, curMessage.getMid())) {
                    // 消息已撤回
                    showDialog();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从两个容器类获取图片的情况
     */
    private void handleData() {
        try {
            // Builds images in pager order from every chat message that is not recalled: one entry
            // for an image message, one per element with a task id for rich text; other messages
            // take no page. pos counts pages added so far, so curPos becomes the pager index of
            // the starting image.
            List<IMMessage> messages = this.messages;
            if (messages == null) {
                messages = chatAdapter.getMsgList();
            }
            int pos = 0;
            for (IMMessage message : messages) {
                if (message.getType() == com.branoro.im.sdk.type.MessageType.MESSAGE_CHAT.getTypeValue()) {
                    if (message.getDeliveryStateType() == IMMessage.DeliveryState.MSG_RECALL) {
                        continue;
                    }
                    MessageType.SubType subType = message.getMessageSubType();
                    if (subType == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                        IMMessage.ElementFile imageElement = message.getElementImage();
                        ImageItem imageItem1 = new ImageItem();
                        imageItem1.taskId = imageElement.taskId;
                        imageItem1.fileSize = imageElement.fSize;
                        images.add(imageItem1);
                        // For a plain image the page is the start when both the message id and
                        // curTaskId match.
                        if (curMessage.getId() == message.getId() && TextUtils.equals(curTaskId, imageElement.taskId)) {
                            curPos = pos;
                        }
                        pos++;
                    } else if (subType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                        int i = 0;
                        List<IMMessage.ElementRichText> contents = message.getElementContents();
                        if (contents != null) {
                            for (IMMessage.ElementRichText richText : contents) {
                                if (!TextUtils.isEmpty(richText.taskId)) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.taskId = richText.taskId;
                                    imageItem.fileSize = richText.fSize;

                                    images.add(imageItem);
                                    // Once curPos is known, the rest of the loop body is skipped:
                                    // the image is still added, but the counters are no longer
                                    // needed for this message.
                                    if (curPos != -1) {
                                        continue;
                                    }
                                    // Within curMessage, a valid realPos picks the element by its
                                    // index among all elements; otherwise the task id decides.
                                    // E.g. [image message X, rich message Y = [text, imgA, imgB]]
                                    // with realPos 2: X is page 0, imgA becomes page 1 at i=1,
                                    // imgB page 2 at i=2, so curPos = 2.
                                    if (curMessage.getId() == message.getId() && realPos != null && realPos >= 0 && realPos < contents.size()) {
                                        if (i == realPos) {
                                            curPos = pos;
                                        }
                                    } else if (curMessage.getId() == message.getId() && TextUtils.equals(curTaskId, richText.taskId)) {
                                        curPos = pos;
                                    }
                                    ++pos;
                                }
                                ++i;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // Runs in finally so the pager is shown even if scanning throws, with whatever pages
            // were collected.
            refreshView();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        addDisposable(Flowable.just(true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The adapter is attached only here, after images is complete, so getCount
                        // never reads a list that is still growing.
                        photo_view_pager.setAdapter(adapter);
                        photo_view_pager.setCurrentItem(curPos);
                        showPagerNum(photo_view_pager.getCurrentItem());
                        // The listener is attached after setCurrentItem, so the starting page gets
                        // no onPageSelected call and createPageView loads it instead. Later
                        // selections update the counter and load that page on an io thread.
                        photo_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }

                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageSelected(final int position) {
                                showPagerNum(position);
                                loadImageBackground(position);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));

    }

    /**
     * Each page view is its own key object: instantiateItem returns the inflated view and
     * isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            return createPageView(collection, position);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        public View createPageView(ViewGroup collection, final int position) {
            View view = inflater.inflate(R.layout.view_photo_item, null);
            PhotoItemHolder holder = new PhotoItemHolder(view);
            // The holder is stored by position before any load so loadImage and the transfer
            // events can find it; a recreated page replaces the older holder.
            imageLoaderListener.registerHolder(position, null, holder);

            // Loads the starting page once, when its view is first created.
            if (!hasLoadedCurPage && curPos == position) {
                loadImageBackground(curPos);
                hasLoadedCurPage = true;
            }

            // Tapping either image view or the page background closes the viewer; a long press on
            // either image opens the action sheet.
            holder.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showActionSheet();
                    return true;
                }
            });

            holder.bigPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            holder.bigPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showActionSheet();
                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object arg2) {
            // The holder stays in the listener's registry after the view is removed; it is
            // replaced if the page is created again.
            collection.removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Views of one page; displayImage decides which of photoView and bigPhotoView is visible.
     */
    class PhotoItemHolder {
        TextView progressText;
        SubsamplingScaleImageView bigPhotoView;
        PhotoView photoView;

        public PhotoItemHolder(View view) {
            photoView = (PhotoView) view.findViewById(R.id.photoView);
            bigPhotoView = (SubsamplingScaleImageView) view.findViewById(R.id.photoView_big);
            progressText = (TextView) view.findViewById(R.id.progress_tv);
        }
    }

    @OnClick(R.id.saveBtn)
    @Optional
    void clickSave() {
        // Saves the file of the page on screen. If its own file state is not complete, the related
        // task's file is tried; without either, a failure toast is shown. The saved copy includes
        // the watermark when one exists, and the success toast appends the gallery path.
        ImageItem imageItem = images.get(photo_view_pager.getCurrentItem());
        FileStateInfo info = fileManager.fetchFileInfoByTaskId(imageItem.taskId);
        if (info == null) {
            ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_failed));
            return;
        }
        if (!info.isOk()) {
            String relate_task_id = info.getRelate_task_id();
            if (!TextUtils.isEmpty(relate_task_id)) {
                info = fileManager.fetchFileInfoByTaskId(relate_task_id);
            }
            if (info == null || !info.isOk()) {
                ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_failed));
                return;
            }
        }
        String image = info.getFilePath();
        String galleryFile = GalleryUtil.saveImageToGallery(this, image, waterDrawable);
        if (TextUtils.isEmpty(galleryFile)) {
            ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_failed));
        } else {
            ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_success) + galleryFile);
        }
    }

    /**
     * The counter is one-based: position 0 of 5 images shows 1/5.
     */
    void showPagerNum(int position) {
        pager_number.setText((position + 1) + "/" + images.size());
    }

    /**
     * Runs on an io thread. Uses the holder registered for this position by createPageView and
     * binds the page's task id to that position so transfer events reach it.
     */
    private void loadImage(final int position) {
        boolean needLoad = true;
        boolean needDownload = false;
        lastTime = System.currentTimeMillis();
        PhotoItemHolder holder = imageLoaderListener.getHolder(position);
        TextView tv = holder.progressText;
        try {
            String taskId = images.get(position).taskId;
            if (!TextUtils.isEmpty(taskId)) {
                imageLoaderListener.registerHolder(position, taskId, null); // taskId 与 holder 绑定
                FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
                // When bigPhotoView's tag equals the stored file path and it still holds an image,
                // the page is already shown in full and is only made visible again.
                if (info != null) {
                    if (!TextUtils.isEmpty(info.getFilePath())
                            && TextUtils.equals(info.getFilePath(), (String) holder.bigPhotoView.getTag())
                            && holder.bigPhotoView.hasImage()) {
                        needLoad = false;
                    }
                    if (!needLoad) {
                        resetBigImage(holder, needLoad);
                        return;
                    }
                    // Check-origin is offered only when downloadCheck fails for this task but a
                    // related task exists, with the page's file size in the tip; the download then
                    // runs only if the related task also fails downloadCheck. With no related
                    // task, or no file state at all, the download is requested directly.
                    if (FileBean.downloadCheck(taskId)) {
                        setCheckOriginVisibility(false, -1);
                    } else if (!TextUtils.isEmpty(info.getRelate_task_id())) {
                        setCheckOriginVisibility(true, images.get(position).fileSize);
                        FileDAO.getFileStateByTaskId(info.getRelate_task_id());
                        needDownload = !FileBean.downloadCheck(info.getRelate_task_id());
                    } else {
                        setCheckOriginVisibility(false, -1);
                        needDownload = true;
                    }
                } else {
                    needDownload = true;
                }

                // Reaching this point means needLoad is true, so the big view is recycled before
                // new content arrives.
                resetBigImage(holder, needLoad);

                // The result comes back through TransferEventListener, which finds this page by
                // the task id bound above.
                if (needDownload) {
                    fileManager.downloadFile(curMessage, taskId);
                }
            } else {
                // A page without a task id goes straight to the failure image.
                displayImage(holder, tv, null);
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    /**
     * loadImage reads file state through FileDAO, so it runs on the io scheduler; every view
     * change it makes is posted back to the main thread.
     */
    private void loadImageBackground(final int position) {
        addDisposable(Flowable.just(true).observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        loadImage(position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    /**
     * With needLoad the big view is cleared so its old content is not shown; otherwise the
     * already-loaded big view is brought back in front of photoView.
     */
    private void resetBigImage(final PhotoItemHolder holder, final boolean needLoad) {
        addDisposable(Flowable.just(true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (needLoad) {
                            holder.bigPhotoView.recycle();
                        } else {
                            holder.bigPhotoView.setVisibility(View.VISIBLE);
                            holder.photoView.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    /**
     * A size of 0 or -1 leaves the tip text as it was; a positive size is shown divided by 1024,
     * e.g. 2,560,000 becomes 2500.
     */
    private void setCheckOriginVisibility(final boolean visible, final long size) {
        addDisposable(Flowable.just(true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        check_origin.setVisibility(visible ? View.VISIBLE : View.GONE);
                        if (size > 0) {
                            check_origin.setText(String.format(getString(R.string.check_origin_photo_tip), size / 1024));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    @OnClick(R.id.check_origin)
    @Optional
    void checkOrigin() {
        // Hides the button at once and requests the download of the page's task off the main
        // thread; progress and completion arrive as transfer events.
        final String taskId = images.get(photo_view_pager.getCurrentItem()).taskId;
        if (taskId != null) {
            check_origin.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fileManager.downloadFile(curMessage, taskId);
                }
            }).start();
        }
    }

    @OnClick(R.id.photo_view_action_more)
    void clickActionMore() {
        showActionSheet();
    }

    /**
     * Entries are removed from the shared list before each build: star unless opened from a chat
     * image, forward without image access, save without save access. Removing an entry that is
     * already gone changes nothing.
     */
    void showActionSheet() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Items are matched by title resource, so list order does not matter here.
                // Starring adds curMessage, the starting message, whichever page is on screen.
                switch (item.titleResId) {
                    case R.string.photo_view_action_more_transfer:
                        transfer();
                        break;
                    case R.string.photo_view_action_more_save:
                        storeIntoLocal();
                        break;
                    case R.string.photo_view_action_more_star:
                        MyFavoritesBean.add(PhotoViewerActivity.this, curMessage);
                        break;
                    default:
                        break;
                }
            }
        };
        if (!TextUtils.equals(FROM_CHAT_IMAGE, from)) {
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_star));
        }
        if (!UserAppAccessBean.getInstance().hasImageAccess()) {
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_transfer));
        }
        if (!UserAppAccessBean.getInstance().hasImageSaveAccess()) {
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_save));
        }
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .addOtherButtonTitleRes(photo_view_action_more_res_array)
                .setOtherButtonTextColor(0xFF666666)
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build()
                .show();
    }


    void storeIntoLocal() {
        ImageItem imageItem = images.get(photo_view_pager.getCurrentItem());
        String taskId = imageItem.taskId;
        FileStateInfo info = fileManager.fetchFileInfoByTaskId(taskId);
        // As in clickSave, a null file info here shows the failure toast.
        if (info == null) {
            ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_failed));
            return;
        }
        if (!info.isOk()) {
            String relate_task_id = info.getRelate_task_id();
            if (!TextUtils.isEmpty(relate_task_id)) {
                info = fileManager.fetchFileInfoByTaskId(relate_task_id);
            }
            if (info == null || !info.isOk()) {
                ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_failed));
                return;
            }
        }
        String image = info.getFilePath();
        String galleryFile = GalleryUtil.saveImageToGallery(this, image, waterDrawable);
        if (TextUtils.isEmpty(galleryFile)) {
            ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_failed));
        } else {
            ToastBean.getInstance().showToast(getString(R.string.mc_hit_save_success) + galleryFile);
        }
    }

    void transfer() {
        // Forwards the message whose body text contains the page's task id. The loop does not
        // break, so the last match in list order wins; with no match nothing happens.
        List<IMMessage> messages = this.messages;
        if (messages == null) {
            messages = chatAdapter.getMsgList();
        }
        String taskId = images.get(photo_view_pager.getCurrentItem()).taskId;
        IMMessage transferMessage = null;
        for (int i = 0; i < messages.size(); ++i) {
            IMMessage message = messages.get(i);
            if (message == null || TextUtils.isEmpty(message.getBody()) || !message.getBody().contains(taskId)) {
                continue;
            }
            transferMessage = messages.get(i);
        }

        if (transferMessage != null) {
            ArrayList<IMMessage> temp = new ArrayList<IMMessage>();
            temp.add(transferMessage);
            // Only that one message is forwarded, in single-choice mode.
            ContactChooserActivity.intent(this).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setSingle(true)
                    .setActionType(OrganizationActionType.FORWARDING)
                    .setMessages(temp)
                    .start();
        }
    }


    /**
     * Bridges file transfer events to pages: holders maps pager position to views, and taskIndex
     * maps task id to position. Registration comes from both the main thread and io threads, so
     * the registry methods are synchronized; the event handlers run on the main thread.
     */
    public class TransferEventListener {
        private SparseArray<PhotoItemHolder> holders = new SparseArray<>();
        private HashMap<String, Integer> taskIndex = new HashMap<>();

        /**
         * Either argument may be null or empty to update only the other map; a later call
         * overwrites the earlier entry for the same key.
         */
        public synchronized void registerHolder(int position, String taskId, PhotoItemHolder holder) {
            if (holder != null) {
                holders.put(position, holder);
            }
            if (!TextUtils.isEmpty(taskId)) {
                taskIndex.put(taskId, position);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventPre(FileTransFileInfoEvent event) {
            try {
                PhotoItemHolder holder = holderForTask(event.getTaskId());
                if (holder != null) {
                    FileStateInfo stateInfo = event.getFileStateInfo();
                    if (stateInfo != null && !TextUtils.isEmpty(stateInfo.getRelate_task_id())) {
                        try {
                            FileStateInfo originInfo = FileDAO.getFileStateByTaskId(stateInfo.getRelate_task_id());
                            if (originInfo != null && originInfo.isOk()) {
                                displayImage(holder, holder.progressText, originInfo.getFilePath());
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    if (holder.photoView.getDrawable() == null) {
                        holder.photoView.setImageResource(com.branoro.wrap.R.drawable.chat_image_downloading);
                    }
                    if (stateInfo != null) {
                        holder.progressText.setText(stateInfo.getProcess());
                        holder.progressText.setVisibility(View.VISIBLE);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLoading(FileTransProcessEvent event) {
            // Progress is applied only for curTaskId, the image the viewer opened on; other pages
            // get no updates from this handler.
            if (!TextUtils.equals(curTaskId, event.getTaskId())) {
                return;
            }
            PhotoItemHolder holder = holderForTask(event.getTaskId());
            if (holder != null) {
                FileStateInfo info = event.getFileStateInfo();
                if (info != null) {
                    MLog.i("LoadingEvent : offset =" + info.getOffset() + " / fileSize" + info.getFileSize() + " = " + info.getProcess());
                    holder.progressText.setText(info.getProcess());
                    holder.progressText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDone(FileTransDoneEvent event) {
            // A finished transfer with a path displays that file; otherwise the page shows the
            // failure image.
            PhotoItemHolder holder = holderForTask(event.getTaskId());
            if (holder != null) {
                FileStateInfo stateInfo = event.getFileStateInfo();
                if (stateInfo != null && !TextUtils.isEmpty(stateInfo.getFilePath())) {
                    displayImage(holder, holder.progressText, stateInfo.getFilePath());
                } else {
                    displayImage(holder, holder.progressText, null);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventError(FileErrorEvent event) {
            // Shows the failure image, hides the progress and toasts: code 8 uses a fixed
            // localized message, and any other code shows the event's own description.
            PhotoItemHolder holder = holderForTask(event.getTaskId());
            if (holder != null) {
                displayImage(holder, holder.progressText, null);
                holder.progressText.setVisibility(View.GONE);
                if (event.getCode() == 8) {
                    ToastBean.getInstance().showToast(R.string.mc_chat_file_image_out_of_date);
                } else {
                    ToastBean.getInstance().showToast(event.getDes());
                }
            }
        }

        /**
         * Returns null for a position with no registered holder.
         */
        public synchronized PhotoItemHolder getHolder(int position) {
            return holders.get(position);
        }

        /**
         * Looks up the page position for the task through taskIndex, then the holder at that
         * position.
         */
        private synchronized PhotoItemHolder holderForTask(String taskId) {
            return holders.get(taskIndex.get(taskId));
        }
    }

    /**
     * Chooses the view by file shape: an empty path shows the failure image in photoView, a path
     * that needWithSubSampling accepts goes to bigPhotoView, and anything else goes to photoView.
     * Everything runs on the main thread, and errors are printed.
     */
    private void displayImage(final PhotoItemHolder holder, final TextView progressText, final String path) {
        addDisposable(Flowable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        try {
                            if (TextUtils.isEmpty(path)) {
                                holder.photoView.setVisibility(View.VISIBLE);
                                holder.bigPhotoView.setVisibility(View.GONE);
                                displayNormalImage(holder.photoView, progressText, path);
                            } else {
                                if (needWithSubSampling(MideaImageInfo.getImageInfo(path))) {
                                    holder.photoView.setVisibility(View.GONE);
                                    holder.bigPhotoView.setVisibility(View.VISIBLE);
                                    displayBigImage(holder.bigPhotoView, progressText, path);
                                } else {
                                    holder.photoView.setVisibility(View.VISIBLE);
                                    holder.bigPhotoView.setVisibility(View.GONE);
                                    displayNormalImage(holder.photoView, progressText, path);
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
        );

    }

    /**
     * Glide decodes the file into a target that either sets the drawable directly or stacks the
     * watermark after it in a LayerDrawable, so the watermark is drawn on top. A null path sets
     * the failure image and leaves the progress text as it is.
     */
    private void displayNormalImage(final PhotoView photoView, final TextView progressText, final String path) {
        addDisposable(Flowable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (path != null) {
                            File file = new File(path);
                            Glide.with(photoView.getContext()).load(file).error(R.drawable.chat_image_download_failed)
                                    .fitCenter().dontAnimate()
                                    .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                            applyDrawable(resource, glideAnimation);
                                        }

                                        public void applyDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                            if (waterDrawable != null) {
                                                Drawable[] drawables = {resource, waterDrawable};
                                                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                                                photoView.setImageDrawable(layerDrawable);
                                            } else {
                                                photoView.setImageDrawable(resource);
                                            }
                                        }
                                    });
                            progressText.setVisibility(View.GONE);
                        } else {
                            photoView.setImageResource(R.drawable.chat_image_download_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));

    }

    /**
     * The tag is cleared first and set to the path only in onImageLoaded, so loadImage treats this
     * page as shown only after a completed load. A missing file or an empty path shows the failure
     * image.
     */
    private void displayBigImage(final SubsamplingScaleImageView imageView, final TextView progressText, final String path) {
        addDisposable(Flowable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        try {
                            imageView.setTag(null);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    final ImageSource imageSource = ImageSource.uri(Uri.fromFile(file));
                                    imageView.setImage(imageSource);
                                    final MideaImageInfo imageInfo = MideaImageInfo.getImageInfo(path);
                                    imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                                        @Override
                                        public void onImageLoaded() {
                                            float scale;
                                            try {
                                                // Scale comes from minScale, with the centre
                                                // requested at source point (0,0), the image's
                                                // top-left corner.
                                                scale = minScale(imageView, imageInfo.width, imageInfo.height);
                                                imageView.setScaleAndCenter(scale, new PointF(0, 0));
                                                imageView.setTag(path);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                } else {
                                    imageView.setImage(ImageSource.resource(R.drawable.chat_image_download_failed));
                                }

                                progressText.setVisibility(View.GONE);
                            } else {
                                imageView.setImage(ImageSource.resource(R.drawable.chat_image_download_failed));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
        );


    }

    /**
     * One pager page: the file's task id and the element's reported size, used in the check-origin
     * tip.
     */
    static class ImageItem {
        String taskId;
        long fileSize;
    }


    /**
     * Close button handler and the target of every tap on a page. It leaves fullscreen first, then
     * finishes 50 ms later on the main thread.
     */
    @Override
    @OnClick(R.id.photo_view_action_more_close)
    @Optional
    public void finish() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        addDisposable(Flowable.timer(50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        delayFinish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));

    }

    /**
     * Calls the base finish directly; calling finish here would start the timer again.
     */
    private void delayFinish() {
        super.finish();
    }

}

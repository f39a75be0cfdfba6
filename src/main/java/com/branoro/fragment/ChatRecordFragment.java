/*
 * Runs a hold-to-talk voice recorder driven by touch events that the hosting ChatActivity forwards
 * to touchListener. Pressing the speak button starts recording. Sliding onto the delete or trial
 * circle picks discard or review, and lifting anywhere else sends. The touch listener, the
 * one-second timer and the review dialog share the recording, inRecordArea and recordStartTime
 * fields, and these decide what each later event does. AudioManager must be stopped before a file
 * is sent or reviewed, because sending passes the file path that AudioManager holds to ChatBean.
 */
package com.branoro.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ChatActivity;
import com.branoro.bean.ChatBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.connect.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChatRecordFragment extends McBaseFragment {

    @BindView(R.id.view_press_speak)
    View view_press_speak;
    @BindView(R.id.view_record_trial)
    View view_record_trial;
    @BindView(R.id.view_record_delete)
    View view_record_delete;
    @BindView(R.id.record_start)
    ImageView record_start;
    @BindView(R.id.record_trail)
    ImageView record_trail;
    @BindView(R.id.record_delete)
    ImageView record_delete;
    @BindView(R.id.record_tip)
    TextView record_tip;
    @BindView(R.id.img_line)
    ImageView img_line;

    /**
     * Read from the fragment arguments; sid and uid are passed to chatAudioMessage, and sid also
     * selects the cross-domain appkey.
     */
    String sid;
    String name;
    String uid;
    private AudioManager audioManager;
    SharedPreferences preferences;

    /**
     * True from a permitted ACTION_DOWN on the speak button until the release, cancel, 60-second
     * limit or onDestroy; the timer's takeWhile ends once it turns false.
     */
    private boolean recording = false;
    /**
     * True only while the finger is on neither the delete nor the trial circle; updateRecordTime
     * rewrites record_tip only then, so the per-second tick does not overwrite the slide hints.
     */
    private boolean inRecordArea = false;
    /**
     * Zero means no recording is in progress; sendRecording rejects a zero start as too short.
     */
    long recordStartTime = 0;

    /**
     * Copies of the icons' inflated layout params, made once in initView, so their margins can be
     * changed and reapplied while dragging and reset later.
     */
    FrameLayout.LayoutParams deleteLayoutParams;
    FrameLayout.LayoutParams trailLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are optional; a missing key leaves the matching field null.
        if (arguments != null){
            if (arguments.containsKey("mSid")) sid = arguments.getString("mSid");
            if (arguments.containsKey("mName")) name = arguments.getString("mName");
            if (arguments.containsKey("mUid")) uid = arguments.getString("mUid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_record, container, false);
        // Binding must come before initView, which reads the layout params of record_delete and
        // record_trail.
        ButterKnife.bind(this,view);
        initView();
        return view ;
    }



    /**
     * The cast assumes the host is a ChatActivity; onDestroy removes the listener registered here.
     */
    void initView(){
        preferences = PreferencesBean.getInstance().getDefaultPreferences();
        audioManager = MIMClient.getManager(AudioManager.class);
        deleteLayoutParams = new FrameLayout.LayoutParams(record_delete.getLayoutParams());
        trailLayoutParams = new FrameLayout.LayoutParams(record_trail.getLayoutParams());
        ChatActivity currentActivity = (ChatActivity) getActivity();
        currentActivity.registerMyTouchListener(touchListener);
        currentActivity.getCurrentFocus();
    }


    /**
     * Horizontal distance in pixels from the nearer edge of the speak button to the finger,
     * recomputed on each move.
     */
    float touchOffset ;
    ChatActivity.TouchListener touchListener = new ChatActivity.TouchListener() {

        @Override
        public void onTouchEvent(MotionEvent event) {
            final ChatActivity currentActivity = (ChatActivity) getActivity();
            if (currentActivity == null || currentActivity.isFinishing()) {
                return;
            }
            // A press counts only while the record panel is visible and the touch lands inside the
            // speak button.
            if (event.getAction() == MotionEvent.ACTION_DOWN && currentActivity.recordVisible() &&
                    isPointInView(event.getX(), event.getY(), view_press_speak)) {
                recording = false ;
                recordStartTime = 0;

                if (isPointInView(event.getX(), event.getY(), view_press_speak)) {
                    // 判断麦克风权限
                    boolean hasPermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED;
                    // Recording starts only when permission is already granted; after a grant
                    // through the request below, the user has to press again.
                    if (hasPermission) {
                        // 展示录音UI
                        img_line.setVisibility(View.VISIBLE);
                        view_record_trial.setVisibility(View.VISIBLE);
                        view_record_delete.setVisibility(View.VISIBLE);
                        // 初始化完成，开始录音
                        recording = true ;
                        // ready is called before start, and recordStartTime is taken just after
                        // start so durations measure from the moment recording begins.
                        audioManager.ready();
                        audioManager.start() ;
                        recordStartTime = System.currentTimeMillis();
                        inRecordArea = true ;
                        // Started after recording is set to true, otherwise takeWhile would end
                        // the timer on its first tick.
                        startRecordTimer();
                        playPressAnimation();
                    } else {
                        // 申请麦克风权限
                        RxPermissionsUtils.request(getContext(), Manifest.permission.RECORD_AUDIO)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (!aBoolean) {
                                            Toast.makeText(getActivity(), com.branoro.wrap.R.string.permission_record_audio_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE && currentActivity.recordVisible()) {
                // 移动事件，判断x,y是否在ui内，并切换界面
                if (recording && !isPointInView(event.getX(), event.getY(), view_press_speak)) {
                    // Same window coordinates that isPointInView uses, so the offsets match the
                    // hit tests.
                    int[] location = new int[2];
                    view_press_speak.getLocationInWindow(location);

                    // 触摸点
                    if (event.getX() > location[0]) {
                        // Example: button left edge 300, width 200, finger x 560 gives 560 - 300 -
                        // 200 = 60 px past the right edge, which grows the delete margin. A finger
                        // above the button with x inside it gives a negative offset, and the
                        // adjust methods ignore it.
                        touchOffset = event.getX() - location[0] - view_press_speak.getWidth();
                        adjustDeleteMargin(touchOffset);
                    } else {
                        // Left of the button: finger x 240 with left edge 300 gives 60, which is
                        // applied to the trial icon.
                        touchOffset = location[0] - event.getX();
                        adjustTrailMargin(touchOffset);
                    }

                    // 切换layer
                    if (isPointInView(event.getX(), event.getY(), view_record_delete)) {
                        // 上滑区
                        record_tip.setText(getString(R.string.slide_up_to_cancel));
                        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_fill);
                        record_delete.setImageResource(R.drawable.ic_chat_record_delete_checked);
                        record_tip.setCompoundDrawables(null,null,null,null);
                        // Cleared so the running timer leaves the hint text in place.
                        inRecordArea = false ;

                    } else if (isPointInView(event.getX(), event.getY(), view_record_trial)) {
                        // 上滑区
                        record_tip.setText(getString(R.string.slide_up_to_listen));
                        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_fill);
                        record_trail.setImageResource(R.drawable.ic_chat_record_trial_checked);
                        record_tip.setCompoundDrawables(null,null,null,null);
                        inRecordArea = false ;

                    } else {
                        // 不在删除或试听区域
                        inRecordArea = true ;
                        // Back over neither circle: the flag is restored and the timer text is
                        // redrawn at once rather than on the next tick.
                        updateRecordTime();
                        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
                        record_delete.setImageResource(R.drawable.ic_chat_record_delete);
                        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
                        record_trail.setImageResource(R.drawable.ic_chat_record_trial);
                    }

                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 事件取消，销毁状态
                inRecordArea = false ;
                resetRecordUi();
                if (recording) {
                    audioManager.stop();
                    audioManager.deleteOldFile();
                    recordStartTime = 0 ;
                    recording = false ;

                }

            } else if (event.getAction() == MotionEvent.ACTION_UP && currentActivity.recordVisible()) {
                inRecordArea = false ;
                // 恢复布局
                resetRecordUi();
                if (recording) {
                    // Cleared before the branches below, so the 60-second send in updateRecordTime
                    // cannot fire for this release.
                    recording = false ;
                    // 结束录音，销毁状态
                    updateRecordTime();
                    // Release position picks the outcome: on delete the file is discarded, on
                    // trial it is kept for review, and elsewhere it is sent with the current time
                    // as its end.
                    if (isPointInView(event.getX(), event.getY(), view_record_delete)) {
                        // 上滑区,删除录音
                        audioManager.stop();
                        audioManager.deleteOldFile();
                    } else if (isPointInView(event.getX(), event.getY(), view_record_trial)) {
                        // 上滑区,试听录音
                        audioManager.stop();
                        showReviewDialog();
                    } else {
                        // 按住底部发送
                        audioManager.stop();
                        sendRecording(System.currentTimeMillis());
                    }
                }
            }
        }
    };


    /**
     * Both axes shrink to 80% and return together over 700 ms as feedback for the press.
     */
    void playPressAnimation() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view_press_speak, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view_press_speak, "scaleY", 1f, 0.8f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(700);
        animatorSet.start();
    }


    /**
     * Dialog views are looked up once, on the first review, and reused for later ones.
     */
    private Dialog reviewDialog;
    private TextView reviewCancelView;
    private TextView reviewSendView;
    private TextView reviewDurationView;
    private ImageView reviewPlayButton;
    private View reviewPlayView;

    private void showReviewDialog() {
        // Captured before the dialog exists, so the shown and sent duration runs from press to
        // release, not to the tap on Send.
        final long endTime = System.currentTimeMillis();

        if (reviewDialog == null) {

            reviewDialog = new Dialog(getActivity(), R.style.Dialogstyle);
            reviewDialog.setContentView(R.layout.view_dialog_audio_review);

            reviewCancelView = (TextView) reviewDialog.findViewById(R.id.record_review_cancel);
            reviewSendView = (TextView) reviewDialog.findViewById(R.id.record_review_send);
            reviewDurationView = (TextView) reviewDialog.findViewById(R.id.record_duration);
            reviewPlayButton = (ImageView) reviewDialog.findViewById(R.id.record_play_and_pause);
            reviewPlayView = reviewDialog.findViewById(R.id.view_record_play);

            reviewDialog.setCancelable(false);
            reviewDialog.setCanceledOnTouchOutside(false);
            Window window = reviewDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtil.getDisplayWidth(getActivity());
            // Height matches the stored keyboard height, or 400 px if none has been saved.
            params.height = preferences.getInt("sys_keyboard_height", 400);
            window.setAttributes(params);
        }
        // The millisecond duration is formatted as a UTC time so no zone offset creeps in; 75,000
        // ms prints as "1:15".
        SimpleDateFormat durationFormat = new SimpleDateFormat("m:ss");
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        reviewDurationView.setText(durationFormat.format(endTime - recordStartTime));

        // Listeners are set again on every show so Send captures this review's endTime.
        reviewCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
                audioManager.deleteOldFile();
                if (audioManager.isPlaying()) audioManager.close();
            }
        });
        reviewSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
                if (audioManager.isPlaying()) audioManager.close();
                // recordStartTime is still set on this path, so sendRecording measures from the
                // original press.
                sendRecording(endTime);
            }
        });
        reviewPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback; the icon shows pause while playing and returns to the listen
                // icon when playback ends or is closed.
                if (audioManager.isPlaying()) {
                    audioManager.close();
                    reviewPlayButton.setImageResource(R.drawable.ic_chat_record_audition);
                } else {
                    reviewPlayButton.setImageResource(R.drawable.ic_chat_record_pause);
                    audioManager.play(audioManager.getAudioFilePath(), new AudioManager.CompleteListener() {

                        @Override
                        public void onStart() {
                            // Routes review playback to the loudspeaker when it begins.
                            audioManager.changeToSpeaker();
                        }

                        @Override
                        public void onComplete(boolean isError) {
                            reviewPlayButton.setImageResource(R.drawable.ic_chat_record_audition);
                        }
                    });
                }
            }
        });
        reviewDialog.show();
    }

    /**
     * Rejects a missing start or anything under 1000 ms and deletes the file; for example, start
     * 10,000 and end 10,800 gives 800 ms, which is too short. Otherwise it sends the file path,
     * the duration in ms, an empty string and the sid's appkey. The start is cleared either way,
     * so a second send from the same recording counts as too short.
     */
    void sendRecording(long endTime) {
        // 放开动作为停止录音
        // 时间太短
        long duration = endTime - recordStartTime;
        if (recordStartTime == 0 || duration < 1000) {
            ToastBean.getInstance().showToast(getString(R.string.message_too_short));
            audioManager.deleteOldFile();

        } else {
            // 发送录音
            ChatBean.getInstance().chatAudioMessage(sid, uid,
                    audioManager.getAudioFilePath(), duration, "", MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));

        }
        recordStartTime = 0;
    }

    void startRecordTimer(){
        // Emits at once and then every second, off the main thread, with results handled on the
        // main thread; the subscription is registered through addDisposable, and takeWhile
        // completes the stream at the first tick after recording turns false.
        addDisposable(Flowable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return recording;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // 处理超时任务
                        if (recording) {
                            // 更新录音计时
                            updateRecordTime();
                        } else {
                            // 事件取消，销毁状态
                            resetRecordUi();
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
     * Elapsed time is measured from recordStartTime on every call, even when the label is not
     * redrawn.
     */
    void updateRecordTime() {
        long duration = System.currentTimeMillis() - recordStartTime;
        if (inRecordArea) {
            Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_chat_recording_left);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_chat_recording_right);
            // 指定图片的大小
            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            // 设置左右两侧图片
            record_tip.setCompoundDrawables(leftDrawable,null,rightDrawable,null);
            SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = timeFormat.format(duration);
            record_tip.setText(time);
        }

        // 避免超过60s
        if (recording && duration >= 60000) {
            inRecordArea = false ;
            resetRecordUi();
            // Cleared before stop so the timer stops on its next tick and the later ACTION_UP
            // finds nothing to send.
            recording = false;
            audioManager.stop();
            ChatBean.getInstance().chatAudioMessage(sid, uid,
                    audioManager.getAudioFilePath(), duration,"", MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));
        }
    }


    /**
     * Restores the idle state: unchecked circle icons, base margins, the press-to-speak hint with
     * no icons, and the panel views hidden.
     */
    void resetRecordUi() {
        // 恢复布局
        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
        record_delete.setImageResource(R.drawable.ic_chat_record_delete);
        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
        record_trail.setImageResource(R.drawable.ic_chat_record_trial);

        // Base margin B for both icons; the drag adjustments move between B and 2B.
        int margin = ScreenUtil.dip2px(mContext,12);
        deleteLayoutParams.setMargins(margin, margin, margin, margin);
        record_delete.setLayoutParams(deleteLayoutParams);

        trailLayoutParams.setMargins(margin, margin, margin, margin);
        record_trail.setLayoutParams(trailLayoutParams);

        record_tip.setText(getString(R.string.press_to_speak));
        record_tip.setCompoundDrawables(null,null,null,null);
        img_line.setVisibility(View.GONE);
        view_record_trial.setVisibility(View.GONE);
        view_record_delete.setVisibility(View.GONE);
    }

    /**
     * 调整删除区域图片的大小
     *
     * @param offset 滑动的距离
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void adjustDeleteMargin(float offset) {
        if (offset >= view_record_delete.getWidth()) {
        } else {
            // Margin is B + offset/3 and is applied only if it stays within [B, 2B]; offsets at or
            // past the circle's width are ignored. With B = 36, an offset of 60 gives 56 and is
            // applied, while 120 gives 76 and is skipped.
            int dimenSize = (int) ((ScreenUtil.dip2px(mContext,12) + offset / 3));
            if (dimenSize > ScreenUtil.dip2px(mContext,12)*2 || dimenSize < ScreenUtil.dip2px(mContext,12)) {

            } else {
                deleteLayoutParams.setMargins(dimenSize, dimenSize, dimenSize, dimenSize);
                record_delete.setLayoutParams(deleteLayoutParams);

            }
        }
    }

    /**
     * 调整试听区域图片的大小
     *
     * @param offset 滑动的距离
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void adjustTrailMargin(float offset) {
        if (offset >= view_record_trial.getWidth()) {
        } else {
            // Same rule as adjustDeleteMargin, applied to the trial icon.
            int dimenSize = (int) ((ScreenUtil.dip2px(mContext,12) + offset / 3));
            if (dimenSize > ScreenUtil.dip2px(mContext,12)*2 || dimenSize < ScreenUtil.dip2px(mContext,12)) {

            } else {
                trailLayoutParams.setMargins(dimenSize, dimenSize, dimenSize, dimenSize);
                record_trail.setLayoutParams(trailLayoutParams);

            }
        }
    }



    /**
     * 判断点是否在目标view的区域内
     */
    public boolean isPointInView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationInWindow(location);
        // Bounds are strict, so a point exactly on an edge is outside. A view at (100, 500) sized
        // 200×100 contains (150, 550) but not (100, 550).
        if (x > location[0] && x < (location[0] + view.getWidth())
                && y > location[1] && y < (location[1] + view.getHeight())) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops playback, discards any unfinished recording, dismisses the dialog and unregisters
        // the listener; any exception is logged and super.onDestroy still runs in finally.
        try {
            if (audioManager.isPlaying()) audioManager.close();
            if (recording) {
                recording = false;
                audioManager.stop();
                audioManager.deleteOldFile();
                recordStartTime = 0;
            }
            if (reviewDialog != null && reviewDialog.isShowing()) reviewDialog.dismiss();
            ((ChatActivity) getActivity()).unRegisterMyTouchListener(touchListener);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }
}

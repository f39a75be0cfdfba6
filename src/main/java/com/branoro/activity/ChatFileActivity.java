/*
 * Shows one file message from a chat and runs its download. onCreate reads the IMMessage from the
 * intent and fills in the name, icon and size. It then starts two background checks: one loads the
 * stored FileStateInfo by task id, and one asks whether the remote file has been removed. The
 * loaded state decides whether the save button opens the file or downloads it. Downloads go
 * through ChatBean. The progress, done, pause and error events are matched to this message by its
 * serial task id before any view changes. The message, its file element and the latest file state
 * are shared by all of these paths.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ChatAdapter;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.FileUtil;
import com.branoro.utils.NetWorkUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件聊天
 */
public class ChatFileActivity extends McBaseActivity {

    /**
     * Intent extra key; injectExtras reads its value as a Serializable IMMessage.
     */
    public static final String MESSAGE_EXTRA = "message";
    //文件信息
    private IMMessage message;
    /**
     * Set only when the message has a non-empty serial task id. clickSave and clickCancelDownload
     * need both this and message before they act.
     */
    private IMMessage.ElementFile elementFile;
    /**
     * Latest known transfer state, null until the background fetch or a successful done event sets
     * it. refreshSaveButton, clickSave and refreshNotExist all branch on it.
     */
    private FileStateInfo fileStateInfo;

    /**
     * Strings read once in onCreate. mc_chat_file_down_msg is a format that takes the downloaded
     * size and the total size, in that order.
     */
    String mc_chat_file_open;
    String mc_chat_file_download;
    String mc_chat_file_down_msg;
    @BindView(R.id.chat_file_image)
    ImageView chat_file_image;
    @BindView(R.id.chat_file_name)
    TextView chat_file_name;
    @BindView(R.id.chat_file_size)
    TextView chat_file_size;
    @BindView(R.id.chat_file_wifi)
    TextView chat_file_wifi;
    @BindView(R.id.chat_file_out_of_date)
    TextView chat_file_out_of_date;
    @BindView(R.id.chat_file_process_layout)
    RelativeLayout chat_file_process_layout;
    @BindView(R.id.chat_file_downloading)
    TextView chat_file_downloading;
    @BindView(R.id.chat_file_process)
    ProgressBar chat_file_process;

    @BindView(R.id.chat_file_handle)
    LinearLayout chat_file_handle;
    @BindView(R.id.chat_file_transfer)
    TextView chat_file_transfer;
    @BindView(R.id.chat_file_save)
    TextView chat_file_save;
    @BindView(R.id.chat_file_net_disk)
    TextView chat_file_net_disk;


    private ChatAdapter chatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_file);
        ButterKnife.bind(this);
        mc_chat_file_open = getString(R.string.mc_chat_file_open);
        mc_chat_file_download = getString(R.string.mc_chat_file_download);
        mc_chat_file_down_msg = getString(R.string.mc_chat_file_down_msg);
        injectExtras();
        // The cancel view is looked up here rather than bound, so it may be null, and its listener
        // is set only when it is found.
        View chat_file_cancel = findViewById(com.melletix.k9.R.id.chat_file_cancel);
        if (chat_file_save != null) {
            chat_file_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSave();
                }
            });
        }
        if (chat_file_transfer != null) {
            chat_file_transfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTransfer();
                }
            });
        }
        if (chat_file_net_disk != null) {
            chat_file_net_disk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSaveNetdisk();
                }
            });
        }
        if (chat_file_cancel != null) {
            chat_file_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCancelDownload();
                }
            });
        }

        // A message without a serial task id is treated as having no file. No views are filled and
        // no state is fetched. The event handlers compare against this same id.
        if (message != null && !TextUtils.isEmpty(message.serialTaskId())) {
            elementFile = message.getElementFile();
            if (elementFile != null) {
                getCustomActionBar().setTitle(elementFile.fName);
                chat_file_name.setText(elementFile.fName);
                String fileSuffixName = FileUtil.getExtensionName(elementFile.fName);
                chat_file_image.setImageResource(FileUtil.getFileIcon(fileSuffixName));
                chat_file_size.setText(FileUtil.formatFileSize(elementFile.fSize));
                // Before any progress event arrives, the progress text reads zero of the total
                // size.
                chat_file_downloading.setText(String.format(mc_chat_file_down_msg, FileUtil.formatFileSize(0L), FileUtil.formatFileSize(elementFile.fSize)));
                getFileStateInfo();
            }
        }
        //判断wifi
        if (NetWorkUtil.getNetWorkType(this) != 4) {
            chat_file_wifi.setVisibility(View.VISIBLE);
        } else {
            chat_file_wifi.setVisibility(View.INVISIBLE);
        }
        // The adapter is used only in the done-event handler, to report that the message changed.
        chatAdapter = new ChatAdapter(context);
        // The state fetch above posts its result to the main thread, so fileStateInfo is normally
        // still null here and the remote-deletion check runs.
        refreshNotExist();
    }

    private void injectExtras() {
        // Leaves message null if the intent has no extras or no message key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(MESSAGE_EXTRA)) {
                message = (IMMessage) bundle.getSerializable(MESSAGE_EXTRA);
            }
        }
    }


    /**
     * Reads the transfer state on an io thread and applies it on the main thread. The subscription
     * is tied to DESTROY, so no callback reaches a destroyed activity. Nothing happens without a
     * file element.
     */
    private void getFileStateInfo() {
        if (elementFile != null) {
            Flowable.fromCallable(new Callable<FileStateInfo>() {
                        @Override
                        public FileStateInfo call() throws Exception {
                            return MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(elementFile.taskId);
                        }
                    })
                    .compose(ChatFileActivity.this.<FileStateInfo>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FileStateInfo>() {
                        @Override
                        public void accept(FileStateInfo fileStateInfo) throws Exception {
                            onFileStateLoaded(fileStateInfo);
                        }

                        public void onFileStateLoaded(FileStateInfo fileStateInfo) {
                            ChatFileActivity.this.fileStateInfo = fileStateInfo;
                            refreshSaveButton();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onFileStateError(throwable);
                        }

                        // A failed fetch still refreshes the buttons. With no state this falls
                        // into the download layout.
                        public void onFileStateError(Throwable throwable) {
                            MLog.e(throwable);
                            refreshSaveButton();
                        }
                    });

        }
    }

    private void refreshSaveButton() {
        // Picks one of three layouts from fileStateInfo. A finished file shows the action row with
        // the open label. A file mid-transfer shows the progress layout. Anything else, including
        // a null state, shows the action row with the download label and hides the progress
        // layout.
        if (fileStateInfo != null && fileStateInfo.isOk()) {
            chat_file_save.setText(mc_chat_file_open);
            chat_file_handle.setVisibility(View.VISIBLE);
        } else if (fileStateInfo != null && fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
            chat_file_process_layout.setVisibility(View.VISIBLE);
        } else {
            chat_file_handle.setVisibility(View.VISIBLE);
            chat_file_process_layout.setVisibility(View.GONE);
            chat_file_save.setText(mc_chat_file_download);
        }
    }


    /**
     * Opens the file when the stored state says it is complete; otherwise it checks the server
     * before downloading. Without a message or file element it only shows an error toast.
     */
    void clickSave() {
        if (message != null && elementFile != null) {
            if (fileStateInfo != null && fileStateInfo.isOk()) {
                ChatUtil.openFile(this, fileStateInfo);
            } else {
                checkDown();
            }
        } else {
            ToastBean.getInstance().showToast(R.string.mc_file_download_error);
        }
    }

    private void checkDown() {
        // Asks whether the file can still be downloaded. True starts down. False shows a not-exist
        // toast and re-runs refreshNotExist so the name is marked. An error shows its message as a
        // toast.
        FileBean.checkFileCanDown(message).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onCheckResult(aBoolean);
                    }

                    public void onCheckResult(Boolean fileExist) throws Exception {
                        if (fileExist) {
                            down();
                        } else {
                            ToastBean.getInstance().showToast(getString(R.string.mc_file_not_exist));
                            // Re-running the check here updates the name styling and the label to
                            // match the failed download.
                            refreshNotExist();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onCheckError(throwable);
                    }

                    public void onCheckError(Throwable throwable) throws Exception {
                        ToastBean.getInstance().showToast(throwable.getMessage());
                    }
                });
    }

    private void refreshNotExist() {
        // Skipped once the file is complete locally. Otherwise the cached deletion check either
        // greys and strikes through the name with the not-exist label, or restores black text and
        // hides the label. Errors are only logged.
        if (fileStateInfo == null || !fileStateInfo.isOk()) {
            FileBean.checkFileRemoteDelByCache(message).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            onNotExistChecked(aBoolean);
                        }

                        public void onNotExistChecked(Boolean fileOutDate) throws Exception {
                            if (fileOutDate) {
                                chat_file_name.setTextColor(0xFF9B9B9B);
                                // Paint.setFlags replaces the whole flag set. So this call keeps
                                // the existing flags, and the else branch's call clears the
                                // strike-through.
                                chat_file_name.getPaint().setFlags(chat_file_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                chat_file_out_of_date.setVisibility(View.VISIBLE);
                                chat_file_out_of_date.setText(R.string.mc_file_not_exist);
                            } else {
                                chat_file_name.setTextColor(0xFF000000);
                                chat_file_name.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                                chat_file_out_of_date.setVisibility(View.GONE);
                                // The label is hidden, but its out-of-date text is put back. A
                                // later error event with code 8, which only makes the label
                                // visible, then shows that text rather than the not-exist text.
                                chat_file_out_of_date.setText(R.string.mc_chat_file_out_of_date);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    private void down() {
        // Both paths hide the action row and show the progress layout before asking ChatBean to
        // download. On a network type other than 4, only the dialog's positive button starts it;
        // the negative button does nothing.
        if (NetWorkUtil.getNetWorkType(this) != 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.no_wifi_download_tips)
                    .setPositiveButton(com.melletix.k9.R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chat_file_handle.setVisibility(View.GONE);
                            chat_file_process_layout.setVisibility(View.VISIBLE);
                            ChatBean.getInstance().downFile(message,false);
                        }
                    })
                    .setNegativeButton(com.melletix.k9.R.string.cancel, null);
            McDialogFragment.newInstance(builder.create()).show(getSupportFragmentManager());
        } else {
            chat_file_handle.setVisibility(View.GONE);
            chat_file_process_layout.setVisibility(View.VISIBLE);
            ChatBean.getInstance().downFile(message,false);
        }
    }

    /**
     * 暂停
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FilePauseEvent event) {
        // Runs on a background thread, so it changes no views. It only marks the message as
        // download-paused and writes it through MessageManager. Any exception is printed and
        // swallowed.
        try {
            if (event != null && message != null && TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_PAUSE.getState());
                MIMClient.getManager(MessageManager.class).update(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void clickSaveNetdisk() {

    }

    void clickTransfer() {
        // Forwards just this one message by opening the contact chooser in single-choice
        // forwarding mode as a new task.
        ArrayList<IMMessage> datas = new ArrayList<>();
        datas.add(message);
        ContactChooserActivity
                .intent(this)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .multiChoice(false)
                .actionType(OrganizationActionType.FORWARDING)
                .messages(datas)
                .start();
    }

    void clickCancelDownload() {
        // Pauses the transfer through ChatBean and switches back to the action row at once,
        // without waiting for a pause event.
        if (message != null && elementFile != null) {
            ChatBean.getInstance().pauseFile(message);
            chat_file_handle.setVisibility(View.VISIBLE);
            chat_file_process_layout.setVisibility(View.GONE);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_file_download_error);
        }
    }

    /***************************************************************
     * 文件下载监听
     ***************************************************************/
    /**
     * 下载中
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransProcessEvent event) {
        // Ignores events for other task ids or without a state. Any exception is printed and
        // swallowed.
        try {
            FileStateInfo fileState = event.getFileStateInfo();
            if (fileState != null && message != null && TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
                // The percentage uses float maths and is cut to an int; for example, 512 KB of
                // 2048 KB gives 512 × 100 / 2048 = 25.
                float diff = fileState.getOffset();
                float total = fileState.getFileSize();
                chat_file_process.setProgress((int) (diff * 100 / total));//设置进度条
                chat_file_downloading.setText(String.format(mc_chat_file_down_msg, FileUtil.formatFileSize(fileState.getOffset()), FileUtil.formatFileSize(fileState.getFileSize())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(FileTransDoneEvent event) {
        // Only a done event whose state isOk changes anything. It shows the open action and hides
        // progress and the out-of-date label. It stores the state so the next save click opens the
        // file, and it updates the adapter. A done event whose state is not ok leaves the screen
        // as it was.
        if (message != null && TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
            FileStateInfo fileStateInfo = event.getFileStateInfo();
            if (fileStateInfo.isOk()) {
                chat_file_handle.setVisibility(View.VISIBLE);
                chat_file_process_layout.setVisibility(View.GONE);
                chat_file_out_of_date.setVisibility(View.GONE);
                chat_file_save.setText(mc_chat_file_open);
                this.fileStateInfo = fileStateInfo;
                chatAdapter.updateMessage(message);
            }

        }

    }

    /**
     * 下载失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileErrorEvent event) {
        try {
            if (message != null && TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
                // Code 8 hides the action row, the save button and the progress layout, and shows
                // the out-of-date label. Any other code logs the description and redraws the
                // buttons from the last known state.
                if (event.getCode() == 8) {
                    //文件失效,文件下载错误
                    chat_file_handle.setVisibility(View.GONE);
                    chat_file_save.setVisibility(View.GONE);
                    chat_file_process_layout.setVisibility(View.GONE);
                    chat_file_out_of_date.setVisibility(View.VISIBLE);
                } else {
                    MLog.e(event.getDes());
                    refreshSaveButton();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

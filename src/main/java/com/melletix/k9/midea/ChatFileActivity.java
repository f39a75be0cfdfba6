/*
 * Shows one mail attachment, taken from the shared DataStore, and lets the user download or open
 * it. onCreate sets up the title bar and fills in the file name, the formatted size and an icon
 * chosen from the name's extension. It also shows a notice when the network type is not Wi-Fi.
 * Tapping the handle area calls download, which either starts the controller's download-and-view
 * or views an attachment that is already local. The activity registers as the controller's
 * download listener so the finish and fail callbacks can reset the button, and it unregisters in
 * onDestroy.
 */
package com.melletix.k9.midea;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.R;
import com.melletix.k9.helper.SizeFormatter;
import com.melletix.k9.ui.messageview.AttachmentController;

public class ChatFileActivity extends AppCompatActivity implements AttachmentController.DownloadListener {
    ImageView chat_file_image;
    TextView chat_file_name;
    TextView chat_file_size;
    TextView chat_file_wifi;
    RelativeLayout chat_file_process_layout;
    TextView chat_file_downloading;
    ProgressBar chat_file_process;
    LinearLayout chat_file_handle;
    TextView chat_file_transfer;
    TextView chat_file_save;
    TextView chat_file_net_disk;


    private AttachmentController controller;
    /**
     * Label strings resolved once from resources in onCreate, so later code does not look them up
     * again.
     */
    String mc_chat_file_open, mc_chat_file_download, mc_chat_file_down_msg;

    private View back;
    private View rightText;
    private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        setContentView(R.layout.activity_chat_file_email);
        back = findViewById(R.id.lly_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.text_title);
        rightText = findViewById(R.id.text_right);
        rightText.setVisibility(View.GONE);
        title.setText(R.string.mail_attachments_download);
        chat_file_image = (ImageView) findViewById(R.id.chat_file_image);
        chat_file_name = (TextView) findViewById(R.id.chat_file_name);
        chat_file_size = (TextView) findViewById(R.id.chat_file_size);
        chat_file_wifi = (TextView) findViewById(R.id.chat_file_wifi);
        chat_file_process_layout = (RelativeLayout) findViewById(R.id.chat_file_process_layout);
        chat_file_downloading = (TextView) findViewById(R.id.chat_file_downloading);
        chat_file_process = (ProgressBar) findViewById(R.id.chat_file_process);
        chat_file_handle = (LinearLayout) findViewById(R.id.chat_file_handle);
        chat_file_transfer = (TextView) findViewById(R.id.chat_file_transfer);
        chat_file_save = (TextView) findViewById(R.id.chat_file_save);
        chat_file_net_disk = (TextView) findViewById(R.id.chat_file_net_disk);
        mc_chat_file_open = getResources().getString(R.string.mc_chat_file_open);
        mc_chat_file_download = getResources().getString(R.string.mc_chat_file_download);
        mc_chat_file_down_msg = getResources().getString(R.string.mail_mc_chat_file_down_msg);
        // Any network type other than Wi-Fi shows the notice. INVISIBLE still reserves the view's
        // space, so the rows below it do not move.
        if (NetWorkUtil.getNetWorkType(this) != NetWorkUtil.NETWORK_WIFI) {
            chat_file_wifi.setVisibility(View.VISIBLE);
        } else {
            chat_file_wifi.setVisibility(View.INVISIBLE);
        }
        // The controller must already be stored in DataStore before this activity starts, because
        // it is used right away without any check.
        controller = DataStore.getInstance().getmAttachmentController();
        // The label tells the user what a tap will do: download when the attachment still needs
        // fetching, open otherwise.
        if (controller.needsDownloading()) {
            chat_file_save.setText(mc_chat_file_download);
        } else {
            chat_file_save.setText(mc_chat_file_open);
        }
        // Registering here lets the controller report the download outcome back to this activity.
        controller.setDownloadListener(this);
        chat_file_name.setText(controller.getAttachment().displayName);
        chat_file_size.setText(SizeFormatter.formatSize(this, controller.getAttachment().size));
        // The icon comes from the extension in the display name, not from any content type.
        chat_file_image.setImageResource(FileUtil.getFileIcon(FileUtil.getExtensionName(controller.getAttachment().displayName)));
        chat_file_handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void download() {

        if (controller.needsDownloading()) {
            // Disabling the handle stops a second tap from starting another download while this
            // one runs. Both download callbacks enable it again.
            chat_file_handle.setEnabled(false);
            chat_file_save.setText(R.string.mail_mc_chat_file_down_msg);
            controller.downloadAndViewAttachment();
        } else {
            controller.viewAttachment();
        }

    }

    @Override
    public void onDownloadFinished() {
        // Posting through a view runs these changes on the UI thread, whatever thread calls this
        // method.
        chat_file_save.post(new Runnable() {
            @Override
            public void run() {
                // After a successful download the label becomes open and the handle accepts taps
                // again.
                chat_file_save.setText(R.string.mc_chat_file_open);
                chat_file_handle.setEnabled(true);
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        chat_file_save.post(new Runnable() {
            @Override
            public void run() {
                // On failure the label goes back to download, so the next tap retries through the
                // same path in download.
                ToastUtil.show(ChatFileActivity.this, R.string.mc_chat_file_download_failed, Toast.LENGTH_SHORT);
                chat_file_save.setText(R.string.mc_chat_file_download);
                chat_file_handle.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before destruction means the controller no longer holds this
        // activity for callbacks.
        controller.setDownloadListener(null);
        super.onDestroy();
    }


}

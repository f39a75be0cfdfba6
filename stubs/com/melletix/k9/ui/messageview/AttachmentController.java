// Stand-in for K-9 Mail's AttachmentController: downloads one attachment of a stored message into the
// cache and opens it with a viewer app.
package com.melletix.k9.ui.messageview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalMessage;

import java.io.File;

/**
 * Keeps each download under a cache folder named from account uuid, message id and part path, with
 * the display name's file-name-unsafe characters made underscores, so needsDownloading only checks
 * that the file exists. The load callback is posted to the main thread, where the listener hears
 * the outcome and a success opens the file.
 */
public class AttachmentController {
    public interface DownloadListener {
        void onDownloadFinished();

        void onDownloadFailed();
    }

    private final Context mContext;
    private final Account mAccount;
    private final LocalMessage mMessage;
    private final AttachmentViewInfo mAttachment;
    private DownloadListener mListener;

    public AttachmentController(Context context, Account account, LocalMessage message, AttachmentViewInfo attachment) {
        mContext = context.getApplicationContext();
        mAccount = account;
        mMessage = message;
        mAttachment = attachment;
    }

    public AttachmentViewInfo getAttachment() {
        return mAttachment;
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    /** Where the attachment is kept once downloaded. */
    public File getFile() {
        String name = mAttachment.displayName.replaceAll("[\\\\/:*?\"<>|]", "_");
        return new File(new File(K9.getAttachmentDirectory(mContext), mAccount.getUuid() + "_" + mMessage.getId() + "_" + mAttachment.partPath), name);
    }

    public boolean needsDownloading() {
        return !getFile().exists();
    }

    public void downloadAndViewAttachment() {
        MessagingController.getInstance(mContext).loadAttachment(mAccount, mMessage, mAttachment, getFile(),
                new MessagingController.AttachmentCallback() {
                    @Override
                    public void loaded(File file, final Exception failure) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (failure != null) {
                                    if (mListener != null) {
                                        mListener.onDownloadFailed();
                                    }
                                } else {
                                    if (mListener != null) {
                                        mListener.onDownloadFinished();
                                    }
                                    viewAttachment();
                                }
                            }
                        });
                    }
                });
    }

    public void viewAttachment() {
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", getFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mAttachment.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("k9", "No app views " + mAttachment.mimeType, e);
        }
    }
}

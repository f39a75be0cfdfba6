package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.bean.AttachmentBean;
import com.branoro.web.IAttachment;

/**
 * Downloads an attachment a web page links to, with the system download manager.
 */
public class IAttachmentImpl extends IAttachment.Stub {

    @Override
    public void downloadFile1(String url) throws RemoteException {
        AttachmentBean.getInstance(CommonApplication.getApp()).downloadFile(url);
    }
}

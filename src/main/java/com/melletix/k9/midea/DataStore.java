/*
 * Holds state handed from one screen to another in a single process-wide instance: a mail list
 * with its folder type and name, the attachment controller for the file screen, and the contact
 * addresses for the contact picker. One screen sets a value and a later screen reads it. Each
 * getter returns null until its setter has run, except the contact list, which starts out empty.
 */
package com.melletix.k9.midea;

import com.melletix.k9.mail.Address;
import com.melletix.k9.ui.messageview.AttachmentController;

import java.util.ArrayList;
import java.util.List;

public class DataStore {
    private static DataStore sInstant;

    private ArrayList <Mail> mList;
    private MailEvent.FolderType mType;
    private String mFolderName;
    private AttachmentController mAttachmentController;
    private DataStore() {
    }

    public AttachmentController getmAttachmentController() {
        return mAttachmentController;
    }

    public void setmAttachmentController(AttachmentController mAttachmentController) {
        this.mAttachmentController = mAttachmentController;
    }

    /**
     * Starts as an empty list so readers can loop over it before anything is stored. The setter
     * replaces the reference instead of copying the list.
     */
    private List<Address> mContactAddressList = new ArrayList<>();

    public List<Address> getContactAddressList() {
        return mContactAddressList;
    }

    public void setContactAddressList(List<Address> contactAddressList) {
        this.mContactAddressList = contactAddressList;
    }

    /**
     * Created on the first call, then the same instance is returned on every later call.
     */
    public static DataStore getInstance(){
        if (sInstant == null){
            sInstant = new DataStore();
        }
        return sInstant;
    }

    public ArrayList<Mail> getList() {
        return mList;
    }

    public void setList(ArrayList<Mail> list) {
        mList = list;
    }

    public MailEvent.FolderType getType() {
        return mType;
    }

    public void setType(MailEvent.FolderType type) {
        mType = type;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }
}

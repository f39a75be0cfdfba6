// Stand-in for K-9 Mail's LocalMessage: a message held in the local store (headers, flags, text, attachment list).
package com.melletix.k9.mailstore;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a stored message's headers, flags, body text and attachments in plain fields, filled all
 * at once by setContents; getPreview strips tags and style blocks from HTML, collapses whitespace
 * and cuts to 100 characters, so 150 characters of text yield their first 100.
 */
public class LocalMessage {
    private final long mId;
    private final String mUid;
    private final LocalFolder mFolder;
    private String mSubject;
    private Address[] mFrom = new Address[0];
    private Address[] mTo = new Address[0];
    private Address[] mCc = new Address[0];
    private Date mSentDate;
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);
    private String mText = "";
    private boolean mHtml;
    private List<AttachmentViewInfo> mAttachments = new ArrayList<>();

    LocalMessage(long id, String uid, LocalFolder folder) {
        mId = id;
        mUid = uid;
        mFolder = folder;
    }

    public long getId() {
        return mId;
    }

    public String getUid() {
        return mUid;
    }

    public LocalFolder getFolder() {
        return mFolder;
    }

    public String getSubject() {
        return mSubject;
    }

    public Address[] getFrom() {
        return mFrom;
    }

    public Address[] getTo() {
        return mTo;
    }

    public Address[] getCc() {
        return mCc;
    }

    public Date getSentDate() {
        return mSentDate;
    }

    public synchronized boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public synchronized void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    /** Body text; isHtml tells whether it is HTML. */
    public String getText() {
        return mText;
    }

    public boolean isHtml() {
        return mHtml;
    }

    public String getPreview() {
        String plain = mHtml ? mText.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ") : mText;
        plain = plain.replaceAll("\\s+", " ").trim();
        return plain.length() > 100 ? plain.substring(0, 100) : plain;
    }

    public List<AttachmentViewInfo> getAttachments() {
        return mAttachments;
    }

    public boolean hasAttachments() {
        return !mAttachments.isEmpty();
    }

    /** Fills the stored copy from what the server sent. */
    public void setContents(String subject, Address[] from, Address[] to, Address[] cc, Date sentDate,
                            String text, boolean html, List<AttachmentViewInfo> attachments) {
        mSubject = subject;
        mFrom = from;
        mTo = to;
        mCc = cc;
        mSentDate = sentDate;
        mText = text;
        mHtml = html;
        mAttachments = attachments;
    }
}

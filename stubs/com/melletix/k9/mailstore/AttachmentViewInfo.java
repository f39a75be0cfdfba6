// Stand-in for K-9 Mail's AttachmentViewInfo: one attachment of a stored message (name, size, type, where it sits in the MIME tree).
package com.melletix.k9.mailstore;

public class AttachmentViewInfo {
    public final String displayName;
    public final long size;
    public final String mimeType;
    /** Indexes through the multipart tree, e.g. "1" or "1.0". */
    public final String partPath;

    public AttachmentViewInfo(String displayName, long size, String mimeType, String partPath) {
        this.displayName = displayName;
        this.size = size;
        this.mimeType = mimeType;
        this.partPath = partPath;
    }
}

package com.branoro.rest.result;

/**
 * Reply data of emp/uploadPhoto: the URL of the uploaded head photo.
 */
public class AttachmentInfo {

    private String attachment;

    public String getAttachment() {
        return attachment;
    }
}

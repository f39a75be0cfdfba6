package com.branoro.model;

/**
 * 相册: a gallery bucket with its name, picture count, and the cover picture (imageId, data).
 */
public class GalleryTypeInfo {

    private String bucketDisplayName;
    private int count;
    private long imageId;
    private String data;

    public GalleryTypeInfo(String bucketDisplayName, int count, long imageId, String data) {
        this.bucketDisplayName = bucketDisplayName;
        this.count = count;
        this.imageId = imageId;
        this.data = data;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public int getCount() {
        return count;
    }

    public long getImageId() {
        return imageId;
    }

    public String getData() {
        return data;
    }
}

package com.branoro.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 相册图片: a picture of the phone gallery (data is its file path, size its length in bytes) and
 * whether it is ticked. It travels to the big-picture selector in a Bundle, so two infos of the
 * same file are equal.
 */
public class GalleryInfo implements Serializable {

    private String data;
    private long size;
    private boolean check;

    public GalleryInfo(String data, long size) {
        this.data = data;
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public long getSize() {
        return size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GalleryInfo && TextUtils.equals(data, ((GalleryInfo) o).data);
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }
}
